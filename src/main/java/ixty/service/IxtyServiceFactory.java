/*
 * Builds an IxtyService from an IxtyConfig.
 */
package ixty.service;

import ixty.IxtyConfig;

public interface IxtyServiceFactory {

    IxtyService create(IxtyConfig ixtyConfig);
}
