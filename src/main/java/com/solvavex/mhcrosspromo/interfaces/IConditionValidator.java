package com.solvavex.mhcrosspromo.interfaces;

/**
 * Validates right rule's conditions
 */
public interface IConditionValidator {
    /**
     * Declares Exception, so callers must handle failures as well as false.
     */
    boolean isValid() throws Exception;
}
