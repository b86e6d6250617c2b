/*
 * Keeps two in-memory lists of formatted request and response texts behind one lazily created
 * shared instance. logRequests and logResponses each build "url, blank line, params, blank line",
 * turn every comma into a newline and append the result. The lists grow until the delete methods
 * clear them, and the getters and public fields expose the live lists themselves.
 */
package com.solvavex.solitaire.helpers;

import java.util.ArrayList;
import java.util.List;

public class LogRequestsHelper {

    public List<String>  requestsList = new ArrayList<>();
    public List<String>  responsesList = new ArrayList<>();

    private static LogRequestsHelper instance = null;

    /**
     * Created on the first call; later calls return the same object, so the lists are shared
     * across all callers.
     */
    public static LogRequestsHelper getInstance() {
        if (instance == null) {
            instance = new LogRequestsHelper();

        }
        return instance;
    }

    public List<String> getResponsesList() {
        return responsesList;
    }

    private void addResponsesList(String response) {

        responsesList.add(response);
    }

    public List<String> getRequestsList() {
        return requestsList;
    }

    private void addRequestsList(String request) {

        requestsList.add(request);
    }

    public void deleteRequestsEntries() {
        requestsList.clear();
    }

    public void deleteResponsesEntries() {
        responsesList.clear();
    }

    public void logRequests(String baseUrl, String params) {
        StringBuilder requests = new StringBuilder();
        requests.append(baseUrl);
        requests.append("\n\n");
        requests.append(params);
        requests.append("\n\n");
        // For params "a=1,b=2" the stored text holds "a=1", a newline, then "b=2"; commas inside
        // the URL are replaced too.
        for (int i=0; i< requests.length(); i++) {
            if (requests.charAt(i) == ',') {
                requests.setCharAt(i, '\n');
            }
        }
        addRequestsList(requests.toString());
    }

    public String logResponses(String baseUrl, String params) {
        StringBuilder response = new StringBuilder();
        response.append(baseUrl);
        response.append("\n\n");
        response.append(params);
        response.append("\n\n");
        for (int i=0; i< response.length(); i++) {
            if (response.charAt(i) == ',') {
                response.setCharAt(i, '\n');
            }
        }
        addResponsesList(response.toString());
        // Returns the same formatted text it appended to the list.
        return response.toString();
    }

}
