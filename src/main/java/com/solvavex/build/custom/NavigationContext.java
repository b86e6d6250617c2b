package com.solvavex.build.custom;

/**
 * data structure needed to evaluate a condition
 */
public class NavigationContext {
}
