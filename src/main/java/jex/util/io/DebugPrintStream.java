/*
 * A PrintStream that forwards to a wrapped stream and puts the caller's location, taken from the
 * current stack trace, before each printed text, optionally keeping only text that contains a
 * target string. Every print and println overload turns its value into a string, runs it through
 * makeLogFormat and gives the result to printImpl or printlnImpl, which drop null. Raw writes,
 * flush, close and checkError go straight to the wrapped stream with no prefix or filter.
 */
package jex.util.io;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Locale;

public class DebugPrintStream extends PrintStream {
	
	private PrintStream _orgStream;
	/**
	 * Number of stack frames shown in the prefix; the constructor raises anything below 1 to 1.
	 */
	private int _nDepth = 1;
	private String _strTargetString = null;
	
	public DebugPrintStream(PrintStream out) {
		this(out, 1);
	}

	/**
	 * @param out
	 * @param targetString
	 */
	public DebugPrintStream(PrintStream out, String targetString) {
		this(out, 1, targetString);
	}

	/**
	 * @param out
	 * @param depth
	 */
	public DebugPrintStream(PrintStream out, int depth) {
		this(out, depth, null);
	}
	
	/**
	 * @param out
	 * @param depth
	 * @param targetString
	 */
	public DebugPrintStream(PrintStream out, int depth, String targetString) {
		// The parent gets an empty buffer because the output methods here write to _orgStream
		// instead.
		super(new ByteArrayOutputStream(0));
		this._orgStream = out;
		this._nDepth    = Math.max(depth, 1);
		setTargetString(targetString);
	}
	
	/**
	 * @param s
	 */
	public void setTargetString(String s){
		_strTargetString = s;
	}
	
	
	/**
	 * @return
	 */
	public String getTargetString(){
		return _strTargetString;
	}
	
	/**
	 * original OutputStream 을 가져오기위한 method
	 * @return the _orgStream
	 */
	public PrintStream getOrgPrintStream() {
		return _orgStream;
	}

	public void flush() {
		getOrgPrintStream().flush();
	}


	/**
	 * @param log
	 * @return
	 */
	private String makeLogFormat(String log){
		// With a target string set, text that is null or lacks it yields null, which printImpl and
		// printlnImpl then drop; for example target "SQL" keeps "run SQL" but drops "done".
		if(getTargetString() != null && (log == null || log.indexOf(getTargetString()) == -1)) return null;
		StackTraceElement[] eles = getTraceElements();
		if(eles != null){
			StackTraceElement ele = null;
			StringBuffer sb = new StringBuffer();
			for(int i = 0 ; i < eles.length ; i++){
				ele = eles[i];
				// Each frame becomes [file:method:line], for example [Foo.java:run:42], and the
				// frames are joined and followed by a space and the text.
				sb.append("[").append(ele.getFileName()).append(":").append(ele.getMethodName()).append(":").append(ele.getLineNumber()).append("]");
			}
			sb.append(" ").append(log);
			return sb.toString();
		}
		// With no caller frame found, the text is printed without a prefix.
		return log;
	}
	
	/**
	 * DebugPrintStream Method 의 이전 Method 를 매핑한다.
	 * @return
	 */
	protected StackTraceElement[] getTraceElements(){
		// Scans a fresh stack trace from the innermost frame and starts at the first frame whose
		// class is neither this stream's runtime class nor under the logging package prefix
		// checked below.
		StackTraceElement[] eles = new Throwable().getStackTrace();
		StackTraceElement ele = null;
		if(eles != null){
			String strClassName = getClass().getName();
			String strClassName2 = null;
			if(strClassName == null) return null;
			for(int i = 0 ; i < eles.length ; i++){
				ele = eles[i];
				if(ele == null) continue;
				if(ele.getClassName().startsWith("com.webcash.jex.log")) continue;
				strClassName2 = ele.getClassName();
				if(strClassName.equals(strClassName2)) continue;
				
				StackTraceElement[] result;
				if(_nDepth != 1){
					// With depth above 1 the prefix covers up to that many frames outward from the
					// caller, fewer near the bottom of the stack; for example depth 3 with only 2
					// frames left gives 2.
					result = new StackTraceElement[Math.min(eles.length - i, _nDepth)];
					System.arraycopy(eles, i, result, 0, result.length);
				}else{
					result = new StackTraceElement[]{ele};
				}
				return result;
			}
			return null;
		}
		return null;
	}
	
	/**
	 * @see java.io.PrintStream#close()
	 */
	public void close() {
		getOrgPrintStream().close();
	}

	/**
	 * @see java.io.PrintStream#checkError()
	 */
	public boolean checkError() {
		return getOrgPrintStream().checkError();
	}

	/**
	 * OutputStream 의 print 일 경우 호출된다.
	 * @param s
	 */
	protected void printImpl(String s){
		// Null means makeLogFormat filtered the text out, so nothing is written.
		if(s != null) getOrgPrintStream().print(s);
	}
	
	/**
	 * OutputStream 의 println 일 경우 호출된다.
	 * @param s
	 */
	protected void printlnImpl(String s){
		if(s != null) getOrgPrintStream().println(s);
	}
	
	/**
	 * OutputStream 의 println 일 경우 호출된다.
	 */
	protected void printlnImpl(){
		// A bare println skips filtering and the prefix, so the newline appears even when the
		// target string drops the text around it.
		getOrgPrintStream().println();
	}
	
	/**
	 * @see java.io.PrintStream#write(int)
	 */
	public void write(int b) {
		// Byte-level writes never go through makeLogFormat, so they are neither prefixed nor
		// filtered.
		getOrgPrintStream().write(b);
	}

	/**
	 * @see java.io.PrintStream#write(byte[], int, int)
	 */
	public void write(byte buf[], int off, int len) {
		getOrgPrintStream().write(buf, off, len);
	}
	
	/**
	 * @see java.io.PrintStream#print(boolean)
	 */
	public void print(boolean b) {
		printImpl(makeLogFormat( b ? "true" : "false"));
	}

	/**
	 * @see java.io.PrintStream#print(char)
	 */
	public void print(char c) {
		printImpl(makeLogFormat(String.valueOf(c)));
	}

	/**
	 * @see java.io.PrintStream#print(int)
	 */
	public void print(int i) {
		printImpl(makeLogFormat(String.valueOf(i)));
	}

	/**
	 * @see java.io.PrintStream#print(long)
	 */
	public void print(long l) {
		printImpl(makeLogFormat(String.valueOf(l)));
	}

	/**
	 * @see java.io.PrintStream#print(float)
	 */
	public void print(float f) {
		printImpl(makeLogFormat(String.valueOf(f)));
	}

	/**
	 * @see java.io.PrintStream#print(double)
	 */
	public void print(double d) {
		printImpl(makeLogFormat(String.valueOf(d)));
	}

	/**
	 * @see java.io.PrintStream#print(char[])
	 */
	public void print(char s[]) {
		// A null array is printed as the text "null", which still has to pass the target filter.
		printImpl(makeLogFormat( s == null ? "null" : new String(s)));
	}

	/**
	 * @see java.io.PrintStream#print(java.lang.String)
	 */
	public void print(String s) {
		printImpl(makeLogFormat( (s == null ? "null" : s) ));
	}

	/**
	 * @see java.io.PrintStream#print(java.lang.Object)
	 */
	public void print(Object obj) {
		printImpl(makeLogFormat( (obj == null ? "null" : String.valueOf(obj)) ));
	}

	/**
	 * @see java.io.PrintStream#println()
	 */
	public void println() {
		printlnImpl();
	}

	/**
	 * @see java.io.PrintStream#println(boolean)
	 */
	public void println(boolean x) {
		printlnImpl(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * @see java.io.PrintStream#println(char)
	 */
	public void println(char x) {
		printlnImpl(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * @see java.io.PrintStream#println(int)
	 */
	public void println(int x) {
		printlnImpl(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * @see java.io.PrintStream#println(long)
	 */
	public void println(long x) {
		printlnImpl(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * @see java.io.PrintStream#println(float)
	 */
	public void println(float x) {
		printlnImpl(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * @see java.io.PrintStream#println(double)
	 */
	public void println(double x) {
		printlnImpl(makeLogFormat(String.valueOf(x)));
	}

	/**
	 * @see java.io.PrintStream#println(char[])
	 */
	public void println(char x[]) {
		printlnImpl(makeLogFormat((x == null ? "null" : String.valueOf(x))));
	}

	/**
	 * @see java.io.PrintStream#println(java.lang.String)
	 */
	public void println(String x) {
		printlnImpl(makeLogFormat((x == null ? "null" : String.valueOf(x))));
	}

	/**
	 * @see java.io.PrintStream#println(java.lang.Object)
	 */
	public void println(Object x) {
		printlnImpl(makeLogFormat((x == null ? "null" : String.valueOf(x))));
	}

	
	/**
	 * PrintStream formats by writing the text back through this object's append overrides, so
	 * formatted output gets the same prefix and filter and never reaches the empty parent buffer.
	 */
	public PrintStream printf(String format, Object ... args) {
		super.printf(format, args);
		return this;
	}

	
	public PrintStream printf(Locale l, String format, Object ... args) {
		super.printf(l, format, args);
		return this;
	}

	
	public PrintStream format(String format, Object ... args) {
		super.format(format, args);
		return this;
	}

	
	public PrintStream format(Locale l, String format, Object ... args) {
		super.format(l, format, args);
		return this;
	}

	
	public PrintStream append(CharSequence csq) {
		// Routed through print so that appended text gets the same prefix and filter.
		if(csq == null) print("null");
		else print(csq.toString());
		return this;
	}

	
	public PrintStream append(CharSequence csq, int start, int end) {
		CharSequence cs = (csq == null ? "null" : csq);
		// A null sequence is treated as "null", so start and end index into that four-character
		// string.
		printImpl(makeLogFormat(cs.subSequence(start, end).toString()));
		return this;
	}

	
	public PrintStream append(char c) {
		print(c);
		return this;
	}

}
