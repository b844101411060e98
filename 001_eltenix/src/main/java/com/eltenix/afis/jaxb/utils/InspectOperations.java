/*
 * Reports whether an operation type modifies stored data, treating only INSERT and UPDATE as
 * modifying.
 */
package com.eltenix.afis.jaxb.utils;

import com.eltenix.afis.jaxb.InspectOperationType;
import com.eltenix.platform.utils.Commons;

public class InspectOperations {

    private static Object[] modifyOperations = {
            InspectOperationType.INSERT,
            InspectOperationType.UPDATE
    };

    public static boolean isUpdateOperation(InspectOperationType op) {
        return Commons.isOneOf(op, modifyOperations);
    }
}
