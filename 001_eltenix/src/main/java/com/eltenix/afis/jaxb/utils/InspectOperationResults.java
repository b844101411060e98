/*
 * Classifies operation result codes as system errors, caller errors or success, by checking
 * membership in two fixed lists.
 */
package com.eltenix.afis.jaxb.utils;

import com.eltenix.afis.jaxb.InspectOperationResultType;
import com.eltenix.platform.utils.Commons;

public class InspectOperationResults {

    static Object[] SystemErrorList = {InspectOperationResultType.DATABASE_FAILURE,
            InspectOperationResultType.SYSTEM_FAILURE
    };
    static Object[] CallerErrorList = {InspectOperationResultType.UNSUPPORTED_OPERATION,
            InspectOperationResultType.INVALID_REQUEST,
            InspectOperationResultType.REQUEST_IN_PROCESS
    };

    /**
     * Success simply means the code is in neither error list, so every other code counts as
     * success.
     */
    public static boolean isSuccess(InspectOperationResultType result) {
        return !isErrorResult(result);
    }

    public static boolean isErrorResult(InspectOperationResultType result) {
        return isSystemError(result) || isCallerError(result);

    }

    public static boolean isSystemError(InspectOperationResultType result) {
        return Commons.isOneOf(result, SystemErrorList);
    }

    public static boolean isCallerError(InspectOperationResultType result) {
        return Commons.isOneOf(result, CallerErrorList);
    }
}
