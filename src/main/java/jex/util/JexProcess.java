package jex.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jex.IContextListener;
import jex.JexContextManager;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.JexSystemConfig;
import jex.util.executer.JexRunnableExecuter;

/**
 * <pre>
 * 외부 프로세스 실행을 관리하기 위한 객체
 * 
 * 설정의 "process" 항목에서 id별 실행 명령을, "process/{id}" 항목의 "arg" 목록에서 파라미터를 가져온다.
 * list index 0번째 값은 실행될 command(실행파일)가 들어가고, 1번째 값부터는 command parameter가 들어간다.
 * 
 * 파라미터 치환이 필요한 경우 "%FIELDNAME%" 형태의 값을 setParameter()로 치환한다.
 * JexSystem_0 ~ JexSystem_9 는 "%PROC0%" ~ "%PROCn%" 으로만 구성된 기본 명령으로 등록된다.
 * 
 * 동작 순서
 * 1. getJexProcess(id)로 객체 생성
 * 2. 필요한 경우 setParameter(), setEnvironment()로 변수 설정
 * 3. execute(timeout) ==&gt; exit code 리턴 (-1은 JAVA 실행 장애, 나머지는 외부 프로세스의 결과)
 *     getOutputString() ==&gt; 출력 메시지를 가져온다.
 *     getErrorString() ==&gt; 에러 메시지를 가져온다.
 *     destroy() ==&gt; 리소스를 해제한다.
 * </pre>
 *
 */
public class JexProcess implements Runnable {
     
     private static JexLogger LOG = JexLogFactory.getLogger(JexProcess.class);
     
     
     /** 설정 파일 키값 */
     private static final String KEY_PROCESS = "process";
     private static final String KEY_PROCESS_ARGUMENT = "arg";
     
     private static JexRunnableExecuter _threadPool = new JexRunnableExecuter(0, 1, 50, 1);
     static {
          JexContextManager.addContextListener(new IContextListener() {
               public void contextInitialized() {}
               public void contextDestroyed() {
                    _threadPool.shutdownNow();
               }
          });
     }
     
     /** 프로세스 id별 실행 명령과 파라미터 목록 */
     private static Map<String, List<String>> _mapProcessInfos = new ConcurrentHashMap<String, List<String>>();
     static {
          // Runs after the map above is created, since static initializers run in textual order;
          // placed above that field, load() would see a null map.
          load();
     }
     
     /**
      * 설정에 등록된 프로세스 정보를 로드한다.
      */
     private static void load() {
          if(LOG.isInfo()) LOG.info("프로세스 작업을 로드 합니다.");
          List<String> list = JexSystemConfig.keys(KEY_PROCESS);
          // When no process keys are configured, this returns before the JexSystem_ defaults below
          // are registered, so those ids then resolve to null.
          if( list == null ) {
               if(LOG.isInfo()) LOG.info("정의된 프로세스 작업이 없습니다.");
               return;
          }
          if(LOG.isInfo()) LOG.info("정의된 프로세스 작업 ["+list+"]");
          
          Iterator<String> ite = list.iterator();
          while( ite.hasNext() ) {
               String strId = ite.next();
               
               // Entries with a blank id or a blank command are logged and skipped, not
               // registered.
               if( StringUtil.isBlank(strId) ) {
                    if(LOG.isInfo()) LOG.info("작업 id 가 정의 되지 않았습니다.");
                    continue;
               }
               
               String strCommand = JexSystemConfig.get(KEY_PROCESS, strId);
               
               if( StringUtil.isBlank(strCommand) ) {
                    if(LOG.isInfo()) LOG.info(strId+" 의 실행 명령이 정의되지 않았습니다.");
                    continue;
               }
               
               
               /**
               * 파라미터가 있는지 확인하고 파라미터를 요소를 생성한다.
               */
               List<String> args = JexSystemConfig.getList(KEY_PROCESS + "/" + strId, KEY_PROCESS_ARGUMENT);
               // Index 0 is the command; configured args follow in their configured order.
               List<String> data = new LinkedList<String>();
               data.add(strCommand);
               
               // Parameter가 있을경우만 추가
               if( args != null ) {
                    data.addAll(args);
               }
               
               if(LOG.isInfo()) LOG.info("Process JOB id["+strId+"] arg["+data+"]");
               
               _mapProcessInfos.put(strId, data);
          }
          
          /*
           * JexSystem_0 ~ JexSystem_9 기본 명령 등록
           * JexSystem_i 는 %PROC0% ~ %PROCi% 로 구성된다.
           */
          for( int i=0; i < 10; i++ ) {
               // Example: JexSystem_2 is [%PROC0%, %PROC1%, %PROC2%]. These are put after the
               // configured entries, so a configured id with the same name is replaced.
               List<String> data = new LinkedList<String>();
               for( int j=0; j <= i; j++ ) {
                    data.add("%PROC"+j+"%");
               }
               _mapProcessInfos.put("JexSystem_"+i, data);
          }
     }
     
     public static JexProcess getJexProcess(String id) {
          List<String> param = _mapProcessInfos.get(id);
          if( param != null ) {
               // Copies the template so setParameter() edits only this instance, not the shared
               // entry. Unknown ids return null.
               List<String> args = new LinkedList<String>();
               args.addAll(param);
               return new JexProcess(args);
          }
          return null;
     }
     
     /**
      * InputStream의 내용을 읽어 OutputStream에 쓰기 작업을 수행한다.
      */
     class JexProcessStreamLoad implements Runnable {
          
          private InputStream _in = null;
          private OutputStream _out = null;
          private volatile boolean _bEnd = false;
          /**
           * 리소스 초기화를 위한 생성자
           * @param in 읽을 정보가 존재하는 stream 객체
           * @param out 작업 정보를 쓰기위한 stream 객체
           */
          JexProcessStreamLoad(InputStream in, OutputStream out) {
               _in = in;
               _out = out;
          }
          
          public void run() {
               try {
                    StreamUtil.copyStream(_out, _in, -1);
               }
               catch(Exception e) {}
               // Set even when the copy fails, so the wait loop in execute() does not keep waiting
               // on a reader that has stopped.
               _bEnd = true;
          }
     }
     
     /**
      * 외부프로세스 호출에 사용될 객체. (명령실행)
      * java.lang.ProcessBuilder 객체를 이용한다.
      */
     private ProcessBuilder _processBuilder = null;
     private volatile Process _process = null;
     private List<String> _listCommand = null;
     private InputStream _streamOut = null;
     private InputStream _streamError = null;
     private OutputStream _out = null;
     private int _nTimeOut = 0;
     private Map<String, String> _environment = new HashMap<String, String>();
     private volatile boolean _bRun = false;
     private volatile boolean _bStartProcess = false;
     private volatile Throwable _throwable = null;
     private List<String> _listResult = null;
     
     
     private JexProcess(List<String> args) {
          _listCommand = args;
     }
     
     /**
      * 외부 값(업무별 필수요소와 옵션 등.. 의 값)인 파라미터를 셋업한다.
      * 명령 목록 중 "%id%" 와 일치하는 항목을 arg 로 치환한다.
      * @param id - 파라미터 필드명
      * @param arg - 파라미터 값
      */
     public void setParameter(String id, String arg) {
          String strId = "%" + id + "%";
          // Only the first element equal to the whole token is replaced; a token inside a longer
          // string is left as is. Example: on JexSystem_1, setParameter("PROC0", "ls") gives [ls,
          // %PROC1%].
          int nIndex = _listCommand.indexOf(strId);
          if( nIndex != -1 ) { // 치환할 파라미터가 있는 경우
               _listCommand.remove(nIndex);
               _listCommand.add(nIndex, arg);
          }
     }
     
     /**
      * 프로세스 동작 환경을 지정한다.
      * 
      * @param map - 추가할 환경변수
      */
     public void setEnvironmentAll(Map<String, String> map) {
          
          if( map == null ) {
               return;
          }
          
          _environment.putAll(map);
     }
     
     public void setEnvironment(String key, String value) {
          _environment.put(key,value);
     }
     
     public String getEnvironment(String key) {
          return _environment.get(key);
     }
     
     public String removeEnvironment(String key) { 
          return _environment.remove(key);
     }
     
     public Set<String> environmentSet() {
          return _environment.keySet();
     }
     
     public void clearEnvironment() {
          _environment.clear();
     }
     
     /**
      * 사용한 리소스를 정리한다.
      */
     public void destroy() {
          
          // Each resource is released in its own try block so one failing close does not skip the
          // rest; fields are nulled so a later run starts clean.
          if( _listResult != null ) {
               _listResult.clear();
               _listResult = null;
          }
          
          if( _streamOut != null ) {
               try {
                    _streamOut.close();
               }
               catch(Exception e) {}
               finally {
                    _streamOut = null;
               }
          }
          
          if( _streamError != null ) {
               try {
                    _streamError.close();
               }
               catch(Exception e) {}
               finally {
                    _streamError = null;
               }
          }
          
          if( _out != null ) {
               try {
                    _out.close();
               }
               catch(Exception e) {}
               finally {
                    _out = null;
               }
          }
          
          if( _process != null ) {
               try {
                    _process.destroy();
               }
               catch(Exception e) {}
               finally {
                    _process = null;
               }
          }
          
          _processBuilder = null;
     }
     
     /**
      * 프로세스를 별도 스레드에서 시작하고 timeout(ms) 동안 종료를 기다린 뒤 exit code를 반환한다.
      * 표준출력과 에러 출력은 별도 스레드에서 수집하여 getInputStream(), getErrorStream()으로 제공한다.
      * timeout 이 지나도 동작중이면 프로세스를 강제 종료한다.
      * 
      * @return exit code (JAVA 실행 장애시 -1)
      * @throws IllegalThreadStateException
      */
     public int execute(int timeout) throws IllegalThreadStateException {
          
          _nTimeOut = timeout;
          
          _bRun = true;
          _bStartProcess = false;
          _throwable = null;
          
          
          // run() executes on the pool; this thread only polls the volatile flags it sets.
          _threadPool.execute(this);
          
          ByteArrayOutputStream inputResult = new ByteArrayOutputStream();
          ByteArrayOutputStream errorResult = new ByteArrayOutputStream();
          
          try {
               synchronized (Thread.currentThread()) {
                    // 프로세스 시작 동작 대기.
                    while (_bStartProcess == false) {
                         // Rethrows a start failure recorded by run(); without it this loop would
                         // spin forever when start() throws.
                         checkThrowable();
                         
                         try {
                              Thread.sleep(10);
                         }
                         catch (Exception e) {
                              if(LOG.isError()) LOG.error(e);
                         }
                    }
                    
                    // 데이터 작업 수행
                    JexProcessStreamLoad loadError = new JexProcessStreamLoad(_process.getErrorStream(), errorResult);
                    JexProcessStreamLoad loadInput = new JexProcessStreamLoad(_process.getInputStream(), inputResult);
                    _threadPool.execute(loadError);
                    _threadPool.execute(loadInput);
                    // nTime counts only sleep steps, so the real wait can exceed the timeout.
                    // Example: timeout 1000 allows at most 100 steps of 10 ms. A timeout of 0 or
                    // less skips the loop.
                    int nTime = 0;
                    // 프로세스 작업 완료 대기 (출력 수집 완료까지)
                    while ((isRun() == true || !loadError._bEnd || !loadInput._bEnd) && nTime < _nTimeOut) {
                         checkThrowable();
                         
                         try {
                              Thread.sleep(10);
                         }
                         catch (Exception e) {
                              if(LOG.isError()) LOG.error(e);
                         }
                         nTime += 10;
                    }
               }
               // Buffered copies replace the live process streams, so getInputStream() and
               // getErrorStream() return the collected output, readable after the process ends.
               _streamOut = new ByteArrayInputStream(inputResult.toByteArray());
               _streamError = new ByteArrayInputStream(errorResult.toByteArray());
               if( _process == null ) {
                    return -1;
               }
               
               if(LOG.isDebug()) LOG.debug("Process isRun() : " + isRun());
               // process 강제 종료 작업
               if(isRun() == true ) {
                    try {
                         // Still running once the timeout is used up, so the process is killed.
                         _process.destroy();
                    }
                    catch(Exception e) {}
               }
               
               // exitValue() throws IllegalThreadStateException if the process has not terminated
               // yet, for example right after destroy() or with a timeout of 0; the catch below
               // rethrows it.
               return _process.exitValue();
               
          }
          catch (Throwable t) {
               if(LOG.isError()) LOG.error(t);
               
               // Streams are filled here when the failure came before they were set, so the
               // getters still return the partial output.
               if( _streamOut == null ) {
                    _streamOut = new ByteArrayInputStream(inputResult.toByteArray());
               }
               if( _streamError == null ) {
                    // The failure text is appended to the error output so getErrorString() reports
                    // it.
                    byte[] buff = errorResult.toByteArray();
                    _streamError = new ByteArrayInputStream(
                              ByteUtil.appendByte(buff, ("\n"+StringUtil.toString(t)).getBytes())
                              );
               }
               
               // 종료되지 않은 프로세스의 exitValue() 예외는 호출자에게 전달한다.
               if( t instanceof IllegalThreadStateException ) {
                    throw (IllegalThreadStateException)t;
               }
               
               return -1;
          }
          
     }
     
     protected void checkThrowable() throws Throwable {
          if( _throwable != null ) {
               throw _throwable;
          }
     }
     
     public boolean isRun() {
          return _bRun;
     }
     
     public void run() {
          try {
               // 기존 데이터 정리.
               destroy();
               
               // With the earlier run cleared above, the same instance can be executed again.
               _processBuilder = new ProcessBuilder(_listCommand);
               
               /*
               * 서비스 시작시 동작 환경정보를 지정한다.
               */
               if( _environment.size() > 0 ) {
                    // Entries are added over the inherited environment and only at start, so later
                    // changes do not reach a running process.
                    Map<String, String> env = _processBuilder.environment();
                    env.putAll(_environment);
               }
               
               _process = _processBuilder.start();
               // Set only after _process is assigned; execute() reads _process as soon as it sees
               // this flag.
               _bStartProcess = true;
               
               if(LOG.isDebug()) LOG.debug("Process Timeout :: "+_nTimeOut);
               // 작업대기 설정을 한다면 start 데이터에 대해서 프로세스 종료시 까지 대기한다.
               if( _nTimeOut > 0  ) {
                    
                    // With a positive timeout the worker blocks here so _bRun stays true until the
                    // process exits; otherwise _bRun goes false right after start.
                    _process.waitFor();
                    if(LOG.isDebug()) LOG.debug("Process waitFor() End");
                    
               }
               
          }
          catch(Throwable t) {
               // Recorded for execute() to rethrow through checkThrowable().
               _throwable = t;
               if(LOG.isError()) LOG.error(t);
          }
          finally {
               // Cleared on every path, including failure, so execute() stops waiting on isRun().
               _bRun = false;
          }
     }
     
     public List<String> getListResult() {
          // Built once and cached until destroy(). It reads the same stream as getOutputString(),
          // so whichever runs first drains it for the other.
          if( _listResult == null ) {
               _listResult = new ArrayList<String>();
               BufferedReader reader = null;
               try {
                    reader = new BufferedReader(new InputStreamReader(this.getInputStream()));
                    String strTmp;
                    while ((strTmp = reader.readLine()) != null) {
                         _listResult.add(strTmp);
                    }
                    
               }
               catch (Exception e) {
                    e.printStackTrace();
               }
          }
          return _listResult;
     }
     
     /**
      * process의 표준입력으로 쓰기 위한 OutputStream을 반환한다.
      * 
      * @see java.lang.Process#getOutputStream()
      */
     public OutputStream getOutputStream() {
          // Standard input of the process; null before a process is started, and closed by
          // destroy().
          if( _out == null ) {
               _out = _process != null ? _process.getOutputStream() : null;
          }
          return _out;
     }
     
     /**
      * process 수행 결과 값을 반환하기 위해서 선언되었다.
      * 
      * @see java.lang.Process#getInputStream()
      */
     public InputStream getInputStream() {
          if( _streamOut == null ) {
               _streamOut = _process != null ? _process.getInputStream() : null;
          }
          return _streamOut;
     }

     /**
      * process 수행 중 발생한 에러 출력을 반환하기 위해서 선언되었다.
      * 
      * @see java.lang.Process#getErrorStream()
      */
     public InputStream getErrorStream() {
          if( _streamError == null ) {
               _streamError = _process != null ? _process.getErrorStream() : null;
          }
          return _streamError;
     }
     
     /**
      * 동작 수행 후 terminal에서의 응답 string 데이터.
      * 
      * @throws IOException
      */
     public String getOutputString() throws IOException {
          InputStream in = this.getInputStream();
          // Reading drains the stream, so a second call returns an empty string. Bytes are decoded
          // with the platform default charset.
          return in != null ? new String(StreamUtil.loadStream(in, -1)) : null;
     }
     
     /**
      * Error 응답 string 데이터.
      * 
      * @throws IOException
      */
     public String getErrorString() throws IOException {
          InputStream in = this.getErrorStream();
          return in != null ? new String(StreamUtil.loadStream(in, -1)) : null;
     }
     
     
}
