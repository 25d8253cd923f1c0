/*
 * Asynchronous DB log handler: publish turns each LogRecord into JexData, tags it with the context
 * UUID and hands it to a JexExecuter, whose ASyncDBExecuteJobManager turns away unforced data once
 * the queue passes maxQueue. Turned-away, failed or unsubmittable records are written as JSON
 * files under the backup root, in one folder per step (full, check1, check2, last_error).
 * loadErrorFiles reads those files back, deletes them, marks the data forced and resubmits it, so
 * a repeated failure moves a record one step further. initiation must run first: it sets the
 * logger, paths and queue limits, then initiationImpl starts the executer and the error loader,
 * which setLevel and close later stop or restart.
 */
package jex.log.handler.db;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import jex.JexContext;
import jex.data.JexData;
import jex.data.impl.ido.JexDataIDO;
import jex.data.impl.ido.JexDataInIDO;
import jex.data.loader.JexDataCreator;
import jex.exception.JexException;
import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.util.DomainUtil;
import jex.util.JexUtil;
import jex.util.StreamUtil;
import jex.util.StringUtil;
import jex.util.date.DateTime;
import jex.util.executer.IWorkerCreator;
import jex.util.executer.JexExecuter;
import jex.util.file.FileUtil;

/**
 * 비동기식 DB 로그 처리 Handler <br>
 * 처리하지 못한 JexData는 단계별(full, check1, check2, last_error) 경로에 JSON 파일로 저장 <br>
 * 
 * Attribute<br>
 * backupPath : 오류 Json 파일 Backup 경로<br>
 * target : 기본 DB 대상<br>
 * maxQueue : 동시 처리 가능 최대 size<br>
 * max : 최대 실행 스레드 수 (기본 5)<br>
 * createLastError : 오류 최종발생시 last_error 폴더에 생성 여부<br>
 * testMode : 입출력 테스트 모드<br>
 *
 */
public class ASyncDBHandler extends SyncDBHandler
{

  /** Logger Handler 생성자 Log 출력 Console key - Factory Logger를 사용*/
  public static final String KEY_LOGGER_CONSOLE = "logger_console";

  /**
   * Number of files counted in a step's current save folder before getSavePath rolls over to a new
   * numbered folder.
   */
  private static final int MAX_FILE_SIZE = 1000;

  /** 기본 Log Data 처리 KEY */
  protected static final int KEY_LOG_STEP_FULL = 0;
  /** 1차 처리 이후 Step */
  protected static final int KEY_LOG_STEP1 = 1;
  /** 2차 처리 이후 Step */
  protected static final int KEY_LOG_STEP2 = 2;
  /** 최종 저장 오류 Data */
  protected static final int KEY_LOG_STEP3 = 3;
  /** 강제 처리 KEY */
  protected static final String KEY_LOG_FORCE = "__force__";

  /**
   * Attribute that records which step a reloaded record came from, so that createFileLog(data)
   * saves a new failure one step further.
   */
  private static final String KEY_LOG_STEP = "_step_";

  /**
   * Folder names indexed by step 0 to 3; the root path, save path and counter arrays are all sized
   * to this length.
   */
  private static final String[] KEY_LOG_STEP_NAME = { "full", "check1", "check2", "last_error" };

  /** Log 출력 Logger */
  protected JexLogger LOG = null;

  /** 단계별 로그 오류 파일 기본 경로 */
  private File[] LOG_FILE_STEP_ROOT_PATH = null;
  /** 단계별 로그 오류 파일이 현재 저장되는 경로 */
  private File[] LOG_FILE_STEP_SAVE_PATH = null;
  /**
   * Per-step count of files saved into an already existing folder; it is set back to 0 whenever a
   * new rollover folder is made.
   */
  private AtomicInteger[] LOG_FILE_SAVE_SIZE = null;

  /**
   * Backup root; it becomes null when the attribute is blank, and then no file is written or
   * reloaded.
   */
  private String _strBackupPath = null;

  private JexExecuter _executer = null;
  private ASyncDBErrorLoader _errorLoader = null;

  /**
   * Queue length above which the job manager writes new unforced data to the full-step folder
   * instead of queueing it; at least 50, default 1000.
   */
  private int _nMaxQueueSize = 0;
  /**
   * Higher limit used only for reloading: loadErrorFiles stops submitting once the job queue
   * reaches it. With maxQueue 1000 it is 1000 + max(5, 100) = 1100; with maxQueue 50 it is 50 +
   * max(5, 5) = 55.
   */
  private int _nMaxForceQueuSize = 0;

  private File _fileLastErrorPath = null;
  private String _strTargetDB = null;

  /**
   * initiation overwrites this; a missing createLastError attribute gives false, and then step-3
   * files are not written.
   */
  private boolean _bCreateLastError = true;
  private boolean _bTestMode = false;

  /**
   * Ten-digit zero-padded rollover suffix, e.g. 3 becomes 0000000003, so that folder names sort in
   * creation order.
   */
  private DecimalFormat _format = new DecimalFormat("0000000000");

  @Override
  public void initiation(Map<String, String> att) throws JexException
  {
    super.initiation(att);

    if (att != null)
    {
      // A logger_console value names a factory logger to use; without one the class logger is
      // used.
      String strTmp = att.get(KEY_LOGGER_CONSOLE);
      if (StringUtil.isBlank(strTmp) == false)
      {
        LOG = JexLogFactory.getLogger(strTmp, ASyncDBHandler.class);
      }
    }
    if (LOG == null)
    {
      LOG = JexLogFactory.getLogger(ASyncDBHandler.class);
    }
    _strBackupPath = (String) this.getAttribute().get("backupPath");

    _bCreateLastError = JexUtil.toBoolean(this.getAttribute().get("createLastError"), false);
    _bTestMode = JexUtil.toBoolean(this.getAttribute().get("testMode"), false);

    if (StringUtil.isBlank(_strBackupPath) == false)
    {
      // The last_error folder is created right away; the other step folders are made when
      // getSavePath first needs them.
      _fileLastErrorPath = new File(_strBackupPath + File.separator + KEY_LOG_STEP_NAME[3]);
      if (_fileLastErrorPath.exists() == false)
      {
        _fileLastErrorPath.mkdirs();
      }
    }
    else
    {
      // Blank is turned into null so that the null check in loadErrorFiles also covers a blank
      // setting.
      _strBackupPath = null;
    }

    // 실제 작업 큐의 최대 길이
    _nMaxQueueSize = Math.max(50, StringUtil.toInt(this.getAttribute().get("maxQueue"), 1000));
    // 오류 데이터 재작업 시도 여부의 최대 길이 기준
    _nMaxForceQueuSize = _nMaxQueueSize + Math.max(5, (int) (_nMaxQueueSize * 0.1));

    // The step arrays exist only when a backup path is set; createFileLog and loadErrorFiles
    // return early otherwise, so they never index these arrays while they are null.
    if (!StringUtil.isBlank(_strBackupPath))
    {
      LOG_FILE_STEP_SAVE_PATH = new File[KEY_LOG_STEP_NAME.length];
      LOG_FILE_STEP_ROOT_PATH = new File[KEY_LOG_STEP_NAME.length];
      LOG_FILE_SAVE_SIZE = new AtomicInteger[KEY_LOG_STEP_NAME.length];
      for (int i = 0; i < KEY_LOG_STEP_NAME.length; i++)
      {
        LOG_FILE_STEP_ROOT_PATH[i] = new File(_strBackupPath, KEY_LOG_STEP_NAME[i]);
        // A null save path makes getSavePath start a fresh date-hour folder on first use.
        LOG_FILE_STEP_SAVE_PATH[i] = null;
        LOG_FILE_SAVE_SIZE[i] = new AtomicInteger(0);
      }
    }
    _strTargetDB = (String) this.getAttribute().get("target");

    if (LOG.isInfo() == true)
    {
      LOG.info(this.getClass().getName() + "::" + this.getId() + "::" + "Level::" + this.getLevel());
      LOG.info(this.getClass().getName() + "::" + this.getId() + "::" + "BackupFilePath::" + _strBackupPath);
      LOG.info(this.getClass().getName() + "::" + this.getId() + "::" + "ErrorFileCreate::" + _bCreateLastError);
      LOG.info(this.getClass().getName() + "::" + this.getId() + "::" + "Target::" + _strTargetDB);
    }

    // This runs only after the queue sizes are computed, because the job manager keeps the
    // maxQueue value it is given at construction.
    this.initiationImpl();
  }

  /**
   * 설명 : 초기화 Implement <br>
   */
  protected void initiationImpl()
  {
    // With level OFF nothing is started; setLevel calls this again once the level is raised.
    if (this.getLevel() == Level.OFF)
      return;
    if (this.getAttribute() == null) // Log Handler 속성 정보를 찾지 못함
      return;

    // The null checks let setLevel call this repeatedly without starting a second executer or
    // loader; close nulls both fields so that a later call rebuilds them.
    if (_executer == null)
    {

      // Worker count comes from the max attribute, default 5.
      _executer = new JexExecuter(this.createWorkerCreator(), 1, 1, StringUtil.toInt(this.getAttribute().get("max"), 5), 3000);
      // The manager checks each job: unforced data over maxQueue goes to a full-step file and is
      // not queued, while forced data has its flag removed and is queued.
      _executer.setJobManager(new ASyncDBExecuteJobManager(this, _nMaxQueueSize));
    }

    if (_errorLoader == null)
    {
      _errorLoader = new ASyncDBErrorLoader(this);
      _errorLoader.start();
    }
  }

  /**
   * 설명 : 비동기식 DB 로그 생성 Factory <br>
   * <code>ASyncDBLogWorkerCreator</code> 생성 대행 <br>
   * 기본 {@link ASyncDBLogWorkerCreator}<br>
   * @return  IWorkerCreator
   */
  protected IWorkerCreator createWorkerCreator()
  {
    // Subclasses can override this to supply another worker creator.
    return new ASyncDBLogWorkerCreator(this, this.getAttribute());
  }

  /**
   * 설명 : JexExecuter 기반 Log Execute <br>
   * @return JexExecuter <br>
   */
  protected JexExecuter getJexExecuter()
  {
    return this._executer;
  }

  @Override
  public void setLevel(Level newLevel) throws SecurityException
  {
    super.setLevel(newLevel);
    // Level OFF stops the loader and the executer; any other level starts them if they are
    // missing.
    if (this.getLevel() == Level.OFF)
    {
      this.close();
    }
    else
    {
      this.initiationImpl();
    }
  }

  /**
   * 설명 : 입출력 테스트 모드 <br>
   * @return 입출력 테스트 모드 <br>
   */
  public boolean isTestMode()
  {
    return _bTestMode;
  }

  @Override
  public void close() throws SecurityException
  {
    // Errors while stopping are ignored so that the executer is still shut down, and both fields
    // are nulled so that isRunnable returns false and publish falls back to file logging.
    if (_errorLoader != null)
    {
      try
      {
        _errorLoader.stopLoader();
      }
      catch (Throwable e)
      {
      }
      _errorLoader = null;
    }

    if (_executer != null)
    {
      try
      {
        _executer.shutdownNow();
      }
      catch (Throwable e)
      {
      }
      _executer = null;
    }
  }

  /**
   * 설명 : 실행 가능 여부 체크 <br>
   * @return 실행 가능 여부 체크 <br>
   */
  public boolean isRunnable()
  {
    if (this.getJexExecuter() != null && this.getJexExecuter().isRunnable() == true)
      return true;

    return false;
  }

  @Override
  public void publish(LogRecord record)
  {
    // A null result from toJexData means the record is not logged at all.
    JexDataIDO data = this.toJexData(record);
    if (data == null)
      return;

    try
    {
      // The context UUID becomes part of the file name in createFileLog. Any failure here is
      // ignored so the record is still logged.
      JexContext context = JexContext.getContext(false);

      if (context != null)
      {
        data.setAttribute("_UUID_", context.getUUId()); // UUID 등록
      }
    }
    catch (Exception e)
    {

    }

    if (this.isRunnable() == false)
    {
      // With no running executer the record goes straight to the full-step folder to be reloaded
      // later.
      this.createFileLog(data, ASyncDBHandler.KEY_LOG_STEP_FULL);
    }
    else
    {
      this.getJexExecuter().execute(data);
    }
  }

  public void destroy()
  {
    this.close();
  }

  /**
   * 설명 : 데이터 처리<br>
   * @param obj Executer에 등록할 Job
   * @return Executer 등록여부
   */
  protected boolean execute(Object obj)
  {
    // Returns false with nothing saved when there is no executer; if execute throws, JexData is
    // saved to the full step and false is returned, which ends the current loadErrorFiles pass.
    if (this.getJexExecuter() != null)
    {
      try
      {
        this.getJexExecuter().execute(obj);
        return true;
      }
      catch (Throwable t)
      {
        if (LOG.isError())
        {
          LOG.error(t);
        }

        if (obj instanceof JexData)
        {
          this.createFileLog((JexData) obj, ASyncDBHandler.KEY_LOG_STEP_FULL);
        }
      }
    }
    return false;
  }

  /**
   * 설명 : 현재 대기 중인 데이터 수<br>
   * @return 현재 대기 중인 데이터 수
   */
  protected int getQueueSize()
  {
    // The job manager compares this count with maxQueue before accepting each job.
    return this.getJexExecuter().getJobQueueSize();
  }

  /**
   * 설명 : Log Error JexData Saving <br>
   * create 경로 단계 증가 <br>
   * <code>_strBackupPath</code>에 정의된 경로에 Saving <br>
   * {@link ASyncDBErrorLoader}의 run에서 {@link ASyncDBHandler#loadErrorFiles(int)}호출 시 Queue에 추가 <br>
   * @param data Error JexData
   */
  protected void createFileLog(JexData data)
  {
    // Step escalation: data with no step attribute (new, or reloaded from full) goes to step 1
    // (check1), data reloaded from check1 goes to 2, and data reloaded from check2 goes to 3
    // (last_error).
    this.createFileLog(data, JexUtil.toInt(data.getAttribute(KEY_LOG_STEP), 0) + 1);
  }

  /**
   * UUID 검색
   * @param data JexData
   * @return UUID
   */
  public String getUUId(JexData data)
  {
    // The UUID set by publish takes priority; otherwise the data's own UUID field is used, if it
    // has one.
    String strUUId = (String) data.getAttribute("_UUID_");
    if (StringUtil.isBlank(strUUId) && DomainUtil.hasField(data, "UUID", false) == true)
    {
      strUUId = (String) DomainUtil.getValue(data, "UUID");
    }
    return strUUId;
  }

  /**
   * 설명 : Log Error JexData Saving <br>
   * <code>_strBackupPath</code>에 정의된 경로에 Saving <br>
   * {@link ASyncDBErrorLoader}의 run에서 {@link ASyncDBHandler#loadErrorFiles(int)}호출 시 Queue에 추가 <br>
   * @param data Error JexData
   * @param step ERROR 단계 0~3
   */
  protected void createFileLog(JexData data, int step)
  {
    // With no backup path or no data the record is silently dropped.
    if (StringUtil.isBlank(_strBackupPath) == true || data == null)
      return;

    if (step == KEY_LOG_STEP3 && _bCreateLastError == false)
      return;

    String strUUId = this.getUUId(data);

    // A record with no usable UUID is never saved; the literal text "null" is rejected like a
    // blank value.
    if (StringUtil.isBlank(strUUId) == true || "null".equalsIgnoreCase(strUUId) == true)
      return;

    String strJSONData = null;

    File path = this.getSavePath(step);

    // The file name is the data id plus the UUID, e.g. id LOG01 and UUID abc gives LOG01_abc.json.
    String strFileName = data._getId() + "_" + strUUId;

    File file = new File(path, strFileName + ".json");

    // On a name clash it tries LOG01_abc_0.json, then _1 and so on, and reserves the first free
    // name with createNewFile; if that throws, the record is dropped.
    if (file.exists() == true)
    {
      boolean bExist = true;
      int i = 0;
      while (bExist == true)
      {
        file = new File(path, strFileName + "_" + i + ".json");
        if (file.exists() == false)
        {
          try
          {
            file.createNewFile();
            bExist = false;
          }
          catch (Exception e)
          {
            if (LOG.isError() == true)
            {
              LOG.error(e);
            }
            return;
          }
        }
        i++;
      }
    }

    FileOutputStream output = null;
    byte[] buff = null;
    try
    {
      strJSONData = DomainUtil.toJSONString(data);
      if (!StringUtil.isBlank(strJSONData))
      {
        buff = strJSONData.getBytes();

        output = new FileOutputStream(file);

        // Header line read back by loadJexData: a plain JexDataInIDO is stored as id|<id>|<target>
        // and is rebuilt by IDO id, while any other class is stored as class|<class
        // name>|<target>; a null target is written as empty.
        if (JexDataInIDO.class.getName().equals(data.getClass().getName()) == true)
        {
          output.write(("id|" + data._getId() + "|" + StringUtil.null2void(data._getTarget()) + "\n").getBytes());
        }
        else
        {
          output.write(("class|" + data.getClass().getName() + "|" + StringUtil.null2void(data._getTarget()) + "\n").getBytes());
        }

        output.write(buff, 0, buff.length);
        output.flush();
      }
      // Each save is reported at error level together with the data's error trace.
      if (this.LOG.isError() == true)
      {
        this.LOG.error("모니터링 로그 파일을 생성 하였습니다. : " + file.getAbsoluteFile(), DomainUtil.getErrorTrace(data));
      }
    }
    catch (Exception e)
    {
      if (LOG.isError() == true)
      {
        LOG.error(e);
      }
    }
    finally
    {
      if (output != null)
      {
        try
        {
          output.close();
        }
        catch (Exception e)
        {
        }
      }
    }
  }

  /**
   * 설명 : 오류로그 저장파일 위치를 취한다. <br>
   * @param step step 단계
   * @return 저장파일 위치
   */
  private File getSavePath(int step)
  {
    // The cached folder for the step is reused; only when none is cached is a new one built from F
    // plus the current date-hour text.
    File path = LOG_FILE_STEP_SAVE_PATH[step];

    String strPathName = "F" + DateTime.getInstance().getDate("YYYYMMDDHH24");
    if (path == null)
    {
      path = new File(LOG_FILE_STEP_ROOT_PATH[step], strPathName);
    }

    // A folder that is newly created is cached and not counted; only saves into an existing folder
    // raise the counter.
    if (path.exists() == false)
    {
      path.mkdirs();
      LOG_FILE_STEP_SAVE_PATH[step] = path;
    }
    else
    {
      int nSize = LOG_FILE_SAVE_SIZE[step].incrementAndGet();

      // A rollover happens when the counter reaches exactly 1000 or 2000; the lock keeps
      // concurrent writers from making folders at the same moment.
      if (nSize == MAX_FILE_SIZE || nSize == MAX_FILE_SIZE * 2)
      {
        // 동기화 Block
        synchronized (ASyncDBHandler.class)
        {
          int nCount = 0;

          // The number after the underscore continues the sequence: a current folder ending in
          // _0000000004 makes the search start at 5, and a folder with no suffix starts at 0.
          int nIndex = path.getName().indexOf("_");
          if (nIndex != -1)
          {
            nCount = JexUtil.toInt(path.getName().substring(nIndex + 1), -1) + 1;
          }

          boolean bLoop = true;

          while (bLoop == true)
          {
            // The loop skips names that already exist, creates the first free folder and sets the
            // counter back to 0.
            path = new File(LOG_FILE_STEP_ROOT_PATH[step], strPathName + "_" + _format.format(nCount));
            if (path.exists() == false)
            {
              path.mkdirs();
              LOG_FILE_SAVE_SIZE[step].set(0);
              bLoop = false;
            }
            nCount++;
          }
          LOG_FILE_STEP_SAVE_PATH[step] = path;
        }
      }
    }

    return path;
  }

  /**
   * 설명 : JSON 으로저장된 Log Data를 Loading <br>
   * 1개의 <code>JexDataInIDO</code>로 re-create 하여 LoggerWorker로 전송 <br>
   * @return 정상 Loading
   */
  synchronized protected boolean loadErrorFiles(int step)
  {
    // With no backup path there is nothing to load, which counts as success.
    if (this._strBackupPath == null)
      return true;

    // The whole pass is skipped while the queue is already at the force limit.
    if (this._nMaxForceQueuSize <= this.getJexExecuter().getJobQueueSize())
    {
      return true;
    }

    File rootPath = this.LOG_FILE_STEP_ROOT_PATH[step];
    if (rootPath.exists() == false)
    {
      return false;
    }

    // Names are taken in sorted order, so the date-hour and zero-padded folders are read oldest
    // first.
    String[] strPaths = StringUtil.sort(rootPath.list());
    if (strPaths == null || strPaths.length < 1)
    {
      return false;
    }

    File filePath = null;
    File[] files = null;
    JexDataIDO data = null;

    boolean bResult = false;

    int nMaxQueueSize = this._nMaxForceQueuSize;

    for (String path : strPaths)
    {
      // Stops before loading, because loading deletes the file, and data read while the executer
      // is down could not be submitted.
      if (this.isRunnable() == false)
      {
        return false;
      }

      if (nMaxQueueSize <= this.getJexExecuter().getJobQueueSize())
      {
        return true;
      }

      filePath = new File(rootPath, path);

      // Loose files directly in the step root are reloaded, as well as files inside the date-hour
      // folders.
      if (filePath.isFile() == true)
      {
        data = this.loadJexData(filePath, step);
        if (data != null)
        {
          // The force flag lets the job manager queue this data past maxQueue; the limit that
          // applies here is the force limit checked above.
          data.setAttribute(ASyncDBHandler.KEY_LOG_FORCE, "true");
          // A false result means the executer is gone or failed and has already saved the data, so
          // the pass stops.
          if (this.execute(data) == false)
          {
            return true;
          }
        }
        // The result becomes true once any file has been seen, even if it failed to load.
        bResult = true;
      }
      else if (filePath.isDirectory() == true) // 폴더일 경우
      {
        files = filePath.listFiles();
        if (files != null && files.length >= 1)
        {
          for (File file : files)
          {
            if (nMaxQueueSize <= this.getJexExecuter().getJobQueueSize())
            {
              return true;
            }
            data = this.loadJexData(file, step);
            if (data != null)
            {
              data.setAttribute(ASyncDBHandler.KEY_LOG_FORCE, "true");
              if (this.execute(data) == false)
              {
                return true;
              }
            }
            bResult = true;
          }
        }
        else
        {
          // An empty folder is deleted unless it is the step's current save folder, so that new
          // saves keep their directory.
          File savePath = this.LOG_FILE_STEP_SAVE_PATH[step];
          if (savePath == null || savePath.getName().equals(path) == false)
            filePath.delete();
        }
      }
    }

    return bResult;
  }

  /**
   * 설명 : JSON 저장 File을 읽어 JexData로 생성하고 File은 삭제 <br>
   * @param file 읽을 대상 JSON 저장 File
   * @return JexData
   */
  private JexDataInIDO loadJexData(File file, int step)
  {
    // Other files return null before the try block, so they are neither moved nor deleted.
    if (file == null || file.isFile() == false || file.getName().endsWith(".json") == false)
      return null;

    JexDataInIDO data = null;

    InputStream input = null;

    try
    {
      String strJSON = null;
      byte[] buff = null;

      String strFullClassName = null;
      String strDataType = null;
      String strIDOTarget = null;
      int nIndex;

      input = new FileInputStream(file);
      buff = StreamUtil.loadStream(input, -1);

      strJSON = new String(buff);

      // The first line is the header from createFileLog and the rest is JSON; e.g. id|LOG01|DB1
      // gives type id, name LOG01 and target DB1. A file with no newline makes substring throw and
      // ends in the catch block.
      nIndex = strJSON.indexOf('\n');

      strFullClassName = strJSON.substring(0, nIndex);

      strJSON = strJSON.substring(nIndex + 1);

      nIndex = strFullClassName.indexOf("|");

      strDataType = strFullClassName.substring(0, nIndex);
      strFullClassName = strFullClassName.substring(nIndex + 1);

      nIndex = strFullClassName.indexOf("|");

      if (nIndex != -1)
      {
        strIDOTarget = strFullClassName.substring(nIndex + 1);

        strFullClassName = strFullClassName.substring(0, nIndex);
      }

      if ("class".equals(strDataType) == true)
      {
        data = (JexDataInIDO) JexDataCreator.createDataFullClass(strFullClassName);
      }
      else
      {
        data = JexDataCreator.createIDOData(strFullClassName);
      }
      // The target comes from the header; if it is blank, the configured default target is used.
      if (data instanceof JexDataIDO)
      {
        if (StringUtil.isBlank(strIDOTarget) == false)
        {
          ((JexDataIDO) data)._setTarget(strIDOTarget);
        }
        else
        {
          ((JexDataIDO) data)._setTarget(this.getDefaultTarget());
        }
      }

      DomainUtil.setJSON2JexData(data, strJSON);

      // Reloaded data from a later step carries its step number, so a new failure is saved through
      // createFileLog(data) one step further; data from full carries none and so goes to step 1.
      if (step != KEY_LOG_STEP_FULL)
      {
        data.setAttribute(ASyncDBHandler.KEY_LOG_STEP, String.valueOf(step));
      }

      return data;
    }
    catch (Exception e)
    {

      if (LOG.isError() == true)
      {
        LOG.error(file + " 읽는중 오류 [" + KEY_LOG_STEP3 + "] 으로 이동 합니다.", e);
      }

      // An unreadable file is moved into the current last_error folder, whatever the
      // createLastError setting; if the move fails, the finally block deletes it.
      if (file.exists() == true)
      {
        try
        {
          File newFile = new File(this.getSavePath(KEY_LOG_STEP3), file.getName());
          FileUtil.move(file, newFile);

          if (LOG.isError() == true)
          {
            LOG.error("오류 파일 이동  : " + newFile.getAbsoluteFile(), e);
          }
        }
        catch (Exception e2)
        {
          if (LOG.isError() == true)
          {
            LOG.error(file + " 이동중 오류 ", e2);
          }
        }
      }
    }
    finally
    {
      if (input != null)
      {
        try
        {
          input.close();
        }
        catch (Exception e)
        {
        }
      }

      // The file is deleted on success too, once its data is held in memory; if reprocessing later
      // fails, the data survives only if createFileLog writes it again.
      if (file.exists() == true)
      {
        if (this.LOG.isDebug() == true)
        {
          this.LOG.debug("처리된 로그 파일을 삭제 합니다." + FileUtil.delete(file));
        }
        else
        {
          FileUtil.delete(file);
        }
      }
    }

    // Reached only after a read or parse failure.
    return null;
  }

  /**
   * 설명 : 기본 DB 대상 <br>
   * @return 대상 DB명 <br>
   */
  private String getDefaultTarget()
  {
    return _strTargetDB;
  }

  public static void main(String[] args) throws JexException
  {
  }
}
