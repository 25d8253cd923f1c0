/*
 * Builds an error message by putting the code in square brackets in front of the localized text
 * that ErrorManager returns for that code, language and arguments.
 */
package jex.util.message;

import jex.enums.JexLANG;
import jex.sys.ErrorManager;
import jex.util.JexUtil;

/***************************************************************************************************
 * <pre>
 * JFW ERROR MESSGAE 동적 생성 클래스
 * </pre>
 **************************************************************************************************/
public class JexMessage {

    /**
     * Uses the language JexUtil reports for the current user and passes everything else on to the
     * overload below.
     */
    public static String getMessage(Class<?> callClass, String code, String... args) {
        return getMessage(callClass, JexUtil.getUserLang(), code, args);
    }

    public static String getMessage(Class<?> callClass, JexLANG lang, String code, String... args) {
        StringBuilder message = new StringBuilder("[").append(code).append("]");
        message.append(ErrorManager.getErrorMessage(code, lang, args));
        return message.toString();
    }
}
