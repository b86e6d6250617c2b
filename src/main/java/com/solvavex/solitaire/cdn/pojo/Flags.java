/*
 * Wrapper holding the configuration's feature flags array.
 */
package com.solvavex.solitaire.cdn.pojo;

import com.solvavex.build.Feature;

public class Flags
{
    public Feature[] flags;
}
