/*
 * Business plugin contract: the loader calls init after instantiation and destroy at teardown.
 */
package jex.sys.plugin;

import jex.data.JexData;

public interface IBizPlugin {
	public void init();
	
	public JexData execute(JexData jexd);
	
	public void destroy();
}
