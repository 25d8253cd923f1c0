/*
 * A java.util.logging Formatter that compiles a layout pattern once into an ordered list of
 * literal strings and parameter objects, then renders each LogRecord by concatenating them in
 * order. The constructor runs parse, which scans the pattern one character at a time and hands
 * each conversion to createFormatParameter. That method loads a parameter class by reflection and
 * notes whether any parameter needs a stack trace. When one does, format captures the current
 * stack, picks the caller frame with getTraceElement and writes it into the record before any
 * parameter reads it.
 */
package jex.log;

import java.lang.reflect.Constructor;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.log.formatter.LogFormatParameter;
import jex.util.StringUtil;

public class LogFormatter extends Formatter{
    /**
     * Package and class names matched by prefix against stack frame class names in
     * getTraceElement.
     */
    public static final String KEY_JEX_LOG_PACKAGE = LogFormatter.class.getPackage().getName();
    public static final String KEY_JEX_PACKAGE = JexContext.class.getPackage().getName();
    public static final String KEY_JEX_LOG_TARGET = JexLogger.class.getName();

    private String _strPattern = null;
    private boolean _bTraceLog = false;
    /**
     * Holds String literals and LogFormatParameter objects in pattern order; an entry is null when
     * its class could not be loaded, and format skips it because neither instanceof test matches.
     */
    private List<Object> _listLogFromat = null;

    public LogFormatter(String pattern){
        _strPattern = pattern;
        // A null pattern leaves the list null, so format returns an empty string for every record.
        if(_strPattern != null){
            parse(pattern);
        }
    }

    public static void main(String[] args){
        new LogFormatter("[%d{yy-mm-dd hh24:mi:ss:ms}][%X{GUID}][%.5X{LOG_INDEX}][%X{CLIENT_IP}]100%%[%X{USER_ID}][%-5p] %C{1}.%M(%L) : %n[[%%!--%n%m%n--%%]]%n");
    }

    // Splits the pattern into literal strings and LogFormatParameter instances
    private void parse(String formatString){
        _listLogFromat = new LinkedList<Object>();
        StringBuilder sbParamType = new StringBuilder();
        StringBuilder sbParamFormat = new StringBuilder();
        StringBuilder sbLength = new StringBuilder();
        // bStart is true while reading a conversion that began with '%'; bParam is true between
        // its braces.
        boolean bStart = false;
        boolean bParam = false;

        char c;
        char cList[] = formatString.toCharArray();

        for(int i = 0; i < cList.length; i++){
            c = cList[i];
            switch(c){
                // A brace outside a conversion is kept as literal text.
                case '{':
                    if(bStart){
                        bParam = true;
                    }else{
                        sbParamType.append(c);
                    }
                    break;
                case '}':
                    if(bStart){
                        createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());
                        sbParamType.setLength(0);
                        sbParamFormat.setLength(0);
                        sbLength.setLength(0);
                        bStart = false;
                        bParam = false;
                    }else{
                        sbParamType.append(c);
                    }
                    break;
                case '%':
                    // A '%' that directly follows a conversion, as in "%m%n", finishes that
                    // conversion and then falls through to start the next one.
                    if(bStart){
                        createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());
                    }else{
                        // "%%" outside a conversion adds a single '%' to the pending literal and
                        // flushes it, so "100%%" becomes the literal "100%".
                        if(cList[i + 1] == '%'){
                            sbParamType.append("%");
                            _listLogFromat.add(sbParamType.toString());
                            sbParamType.setLength(0);
                            i++;
                            break;
                        }else if(sbParamType.length() > 0){
                            _listLogFromat.add(sbParamType.toString());
                        }
                    }
                    sbParamType.setLength(0);
                    sbParamFormat.setLength(0);
                    sbLength.setLength(0);
                    bStart = true;
                    bParam = false;
                    break;
                default:
                    // Width and alignment characters are accepted only before the type letter, so
                    // "%-5p" gives length "-5" with type "p", and "%.5X" gives length ".5".
                    if(bParam == false && bStart && sbParamType.length() < 1 && ((c >= '0' && c <= '9') || c == '.' || c == '-' || c == '+')){
                        sbLength.append(c);
                    }else if(bParam){
                        sbParamFormat.append(c);
                    }else{
                        // A conversion without braces ends at the next ordinary character. For
                        // "%-5p]", the ']' creates the p parameter, resets state and then starts a
                        // new literal.
                        if(bStart && sbParamType.length() > 0){
                            createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());
                            sbParamType.setLength(0);
                            sbParamFormat.setLength(0);
                            sbLength.setLength(0);
                            bStart = false;
                            bParam = false;
                        }

                        sbParamType.append(c);
                    }
                    break;
            }
        }

        // At the end of the pattern, either the open conversion is finished or the pending literal
        // is flushed, which may add an empty string.
        if(bStart && sbParamType.length() > 0){
            createFormatParameter(sbParamType.toString(), sbLength.toString(), sbParamFormat.toString());
        }else{
            _listLogFromat.add(sbParamType.toString());
        }
    }

    private void createFormatParameter(String paramType, String lengthFormat, String format){
        if(StringUtil.isBlank(paramType)){
            return;
        }else{
            // Only the first letter of the type counts, upper-cased, so "p" loads
            // LogFormat_P_Param from the formatter package.
            char c = paramType.toUpperCase().charAt(0);
            String strClassName = new StringBuilder(LogFormatParameter.class.getPackage().getName())
                                        .append(".LogFormat_").append(c).append("_Param").toString();
            LogFormatParameter param = null;
            try {
                Class<?> clss = Class.forName(strClassName);
                // The class must expose a public constructor taking the length spec and the text
                // inside the braces.
                Constructor<?> constructor = clss.getConstructor(new Class[]{String.class, String.class});
                param = (LogFormatParameter)constructor.newInstance(lengthFormat, format);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Once any parameter reports a stack trace need, the flag stays set for this
            // formatter.
            _bTraceLog = _bTraceLog || (param != null && param.hasStackTrace());

            this._listLogFromat.add(param);
        }
    }

    public boolean isTraceLog() {
        return _bTraceLog;
    }

    public String getPattern() {
        return _strPattern;
    }

    @Override
    public String format(LogRecord record){
        if(_listLogFromat == null){
            return "";
        }

        LogFormatParameter param = null;
        Iterator<Object> ite = _listLogFromat.iterator();
        StringBuilder result = new StringBuilder();
        Object obj;
        Object arg[] = null;
        if(isTraceLog()){
            // The new Throwable records the stack of the logging call, so the caller frame can be
            // found from it.
            Throwable t = new Throwable();
            StackTraceElement ele = getTraceElement(t);
            arg = new Object[2];
            arg[0] = ele;
            arg[1] = t;
            // A throwable already attached to the record is kept.
            if(record.getThrown() == null){
                record.setThrown(t);
            }
            record.setSourceClassName(ele.getClassName());
            // The record's sequence number field is overwritten with the caller's line number.
            record.setSequenceNumber(ele.getLineNumber());
            record.setSourceMethodName(ele.getMethodName());
            // Replaces any existing record parameters with the caller frame and the captured
            // throwable.
            record.setParameters(arg);
        }
        while(ite.hasNext()){
            obj = ite.next();
            if(obj instanceof String){
                result.append(obj);
            }else if(obj instanceof LogFormatParameter){
                param = (LogFormatParameter)obj;
                result.append(param.format(record));
            }
        }

        return result.toString();
    }

    // Finds the first caller frame after JexLogger, preferring classes outside the jex package
    protected StackTraceElement getTraceElement(Throwable tt){
        StackTraceElement eles[] = tt.getStackTrace();
        StackTraceElement ele = null;
        StackTraceElement eleACS = null;
        // Frames are ignored until a JexLogger or Logger frame is seen. For a stack of format,
        // JexLogger.info, jex.web.Foo.run, app.Main.main, the result is app.Main.main, and
        // jex.web.Foo.run is the fallback.
        boolean bCheckTarget = false;
        if(eles != null){
            String className = null;
            for(int i = 0; i < eles.length; i++){
                ele = eles[i];
                if(ele != null){
                    className = ele.getClassName();
                    if(className.startsWith(KEY_JEX_LOG_TARGET) || className.startsWith("java.util.logging.Logger")){
                        bCheckTarget = true;
                    }else if(bCheckTarget){
                        if(className.startsWith(KEY_JEX_PACKAGE)){
                            if(eleACS == null){
                                eleACS = ele;
                            }
                        }else{
                            // A frame outside the jex package wins at once, replacing any earlier
                            // fallback.
                            eleACS = ele;
                            break;
                        }
                    }
                }
            }
        }
        // Returns null when no logger frame appears in the stack.
        return eleACS;
    }

}
