/*
 * Command-line tool with two modes: a first argument of exactly "c" runs the license check and
 * then writes a test line through the logger; any other argument, or none, prints the local
 * machine's name, processor count and IP addresses between banner lines.
 */
package jex.sys.license;

import jex.log.JexLogFactory;
import jex.log.JexLogger;
import jex.sys.info.system.JexSystemInfo;

/**
 * 제목 : ClientLicense class <br/>
 * 내용 : 클라이언트 라이센스 클래스 <br/>
 */
public class ClientLicense {
	public static void main(String[] args) {
		// Checking null and length first keeps the args[0] read safe; the match is case-sensitive,
		// so "C" runs the system-info branch.
		if(args != null && args.length > 0 && "c".equals(args[0])) {
			LincenseManager.getInstance().checkLicense(true);
			
			System.out.println("================================================================================ ");
			System.out.println("검사 완료");
			System.out.println("================================================================================ ");
			
			JexLogger logger = JexLogFactory.getLogger(ClientLicense.class);
			logger.error("로거 출력 검사 완료");
			
			System.out.println("================================================================================ ");
		}
		else {
			JexSystemInfo jexSystemInfo = JexSystemInfo.getLocalJexSystemInfo();
			
			StringBuffer sb = new StringBuffer();
			sb.append("name=").append(jexSystemInfo.getSystemName()).append("\n");
			sb.append("core=").append(jexSystemInfo.getSystemProcessCount()).append("\n");
			
			// No ip line is printed when the IP array is null; two addresses print as ip=a,b with
			// no trailing newline.
			if(jexSystemInfo.getLocalIP() != null) {
				sb.append("ip=");
				for(int i=0; i < jexSystemInfo.getLocalIP().length; i++) {
					if(i!=0) sb.append(",");
					sb.append(jexSystemInfo.getLocalIP()[i]);
				}	
			}
			
			System.out.println("================================== SystemInfo ==================================");
			System.out.println(sb.toString());
			System.out.println("================================================================================ ");
		}
	}
}
