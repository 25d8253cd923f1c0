/*
 * Contract for data access connections: single, list and batch execution of JexData requests,
 * manual transaction control, system mode, timeout and vendor lookup. AbstractJexConnection and
 * JexConnectionAdapter implement it, and the adapter routes each call to a cached connection
 * chosen by the request's target.
 */
package jex.resource.cci;

import java.io.Closeable;
import java.io.IOException;

import jex.data.JexData;
import jex.data.JexDataList;
import jex.exception.JexBIZException;
import jex.exception.JexException;

/**
 * 应用服务器提供给系统服务的数据访问接口
 */
public interface JexConnection extends Closeable {

    public static final String KEY_VENDOR = "vendor";
    
    /**
     * 超时
     */
    public static final String VALUE_TIMEOUT_CODE = "JEXS3000008";
    
    /**
     * 取连接标识
     */
    String getId();

    // ///////////////////////////////简单同步事务处理方法///////////////////////////////////

    /**
     * 原子访问接口
     */
    JexData execute(JexData data) throws JexException;

    /**
     * 原子访问接口
     */
    JexData execute(JexData data, boolean throwErr) throws JexException, JexBIZException;

    JexDataList<JexData> executeList(JexData data) throws JexException;

    JexDataList<JexData> executeList(JexData data, boolean throwErr) throws JexException, JexBIZException;

    JexDataList<JexData> executeBatch(JexDataList<JexData> list) throws JexException;

    // ////////////////////////////////以下为手工进行事务处理的方法////////////////////////
    void beginTransaction() throws JexException;

    void commit() throws JexException;

    void rollback() throws JexException;

    /**
     * Both AbstractJexConnection and JexConnectionAdapter return only the flag toggled by
     * beginTransaction and endTransaction.
     */
    boolean isTransaction() throws JexException;

    void endTransaction() throws JexException;

    void close() throws IOException;

    /**
     * The interface offers no way to undo this; both implementations provide setNormalMode
     * separately.
     */
    void setSystemMode();

    void setSoTimeout(int n);

    int getSoTimeout();

    String getVendor();

}
