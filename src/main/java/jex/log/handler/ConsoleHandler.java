/*
 * Wraps a java.util.logging StreamHandler behind the LogHandler type. Publishing, flushing,
 * formatter, encoding, filter, error manager, level and loggability all go to that one inner
 * handler. The output stream is kept separately for subclasses. Each published record is flushed
 * immediately. Closing only flushes, so the stream stays open.
 */
package jex.log.handler;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.logging.ErrorManager;
import java.util.logging.Filter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import jex.exception.JexException;
import jex.log.LogHandler;

/**
 * 将日志输出到流的处理器，所有操作委托给内部的 StreamHandler
 */
public class ConsoleHandler extends LogHandler
{
  private StreamHandler _handler = null;

  private OutputStream  _output  = null;

  public ConsoleHandler()
  {
    // The no-argument constructor writes to System.out, using a SimpleFormatter.
    this(System.out);
  }

  public ConsoleHandler(OutputStream out)
  {
    this(out, null);
  }

  public ConsoleHandler(OutputStream out, Formatter formatter)
  {
    _output = out;
    if (formatter != null)
    {
      // The StreamHandler is bound to this stream when it is built.
      _handler = new StreamHandler(out, formatter);
    }
    else
    {
      _handler = new StreamHandler(out, new SimpleFormatter());
    }
  }

  protected OutputStream getOutputStream()
  {
    return _output;
  }

  protected StreamHandler getStreamHandler()
  {
    return _handler;
  }

  protected void setStreamHandler(StreamHandler handler)
  {
    _handler = handler;
  }

  /**
   * Replaces only the stored reference. The existing StreamHandler keeps writing to the stream it
   * was created with unless setStreamHandler is also called.
   */
  protected void setOutputStream(OutputStream output)
  {
    _output = output;
  }

  public void publish(LogRecord record)
  {
    // Level and filter checks, if any, happen inside StreamHandler.publish. The flush right after
    // makes each record appear at once.
    getStreamHandler().publish(record);
    flush();
  }

  public void close()
  {
    flush();
  }

  public void initiation(Map<String, String> attribute)
    throws JexException
  {
  }

  public void flush()
  {
    getStreamHandler().flush();
  }

  public void setFormatter(Formatter newFormatter)
    throws SecurityException
  {
    // Because the formatter lives in the inner handler, getFormatter here and in subclasses sees
    // the same object.
    getStreamHandler().setFormatter(newFormatter);
  }

  public Formatter getFormatter()
  {
    return getStreamHandler().getFormatter();
  }

  public void setEncoding(String encoding)
    throws SecurityException, UnsupportedEncodingException
  {
    getStreamHandler().setEncoding(encoding);
  }

  public String getEncoding()
  {
    return getStreamHandler().getEncoding();
  }

  public void setFilter(Filter newFilter)
    throws SecurityException
  {
    getStreamHandler().setFilter(newFilter);
  }

  public Filter getFilter()
  {
    return getStreamHandler().getFilter();
  }

  public void setErrorManager(ErrorManager em)
  {
    getStreamHandler().setErrorManager(em);
  }

  public ErrorManager getErrorManager()
  {
    return getStreamHandler().getErrorManager();
  }

  public void setLevel(Level newLevel)
    throws SecurityException
  {
    getStreamHandler().setLevel(newLevel);
  }

  public Level getLevel()
  {
    return getStreamHandler().getLevel();
  }

  public boolean isLoggable(LogRecord record)
  {
    return getStreamHandler().isLoggable(record);
  }
}
