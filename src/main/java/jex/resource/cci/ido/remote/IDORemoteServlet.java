package jex.resource.cci.ido.remote;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jex.util.JexUtil;
import jex.util.StringUtil;

/**
 * <pre>
 * <servlet>
 * 	<servlet-name>IDOServlet</servlet-name> <display-name>IDOServletJEX</display-name> 
 * 	<servlet-class>jex.resource.cci.ido.remote.IDORemoteServlet</servlet-class>
 * 	<init-param id="InitParameter_1">
 *      <param-name>acceptIp</param-name> 
 *     	<param-value>xxx.xxx.xxx.xxx</param-value> 
 *     	</init-param>
 * </servlet>
 * <servlet-mapping>
 * 	<servlet-name>IDOServlet</servlet-name>
 * 	<url-pattern>/IDOServlet</url-pattern>
 * </servlet-mapping>
 * </pre>
 */
public class IDORemoteServlet extends HttpServlet
{
    private static final long serialVersionUID = 5475305718833602656L;

    private static final String KEY_ACCEPT_IP = "acceptIp";

    private String _strAcceptIp = null;

    /**
     * <pre>
     * 설정파일로 부터 외부에서 접속을 허용할 IP리스트를 획득한다.
     * </pre>
     *
     * @throws ServletException
     */
    @Override
    public void init(ServletConfig config) throws ServletException
    {
        super.init(config);

        String strTmp = config.getInitParameter(KEY_ACCEPT_IP);

        if (!StringUtil.isBlank(strTmp))
        {
            _strAcceptIp = strTmp;
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException, ServletException
    {
        // 접속허용 IP 설정시의 체크
        if (!StringUtil.isBlank(_strAcceptIp) && !JexUtil.checkIP(_strAcceptIp, request.getRemoteAddr()))
        {
            // HTTP Status Code : Bad Request(잘못된 요청)
            response.setStatus(400);
            return;
        }
        
        IDORemoteServiceManager.getInstance().process(request, response);
    }
}
