/*
 * Integer codes for download states; the numbering skips the value 2.
 */
package cc.sylerel.framework.updateplugin.inter;

public interface IUpdateState {
	
	   int STATE_PREPARE = 0;
		
	   int STATE_DOWNLOADING = 1;
	   
	   int STATE_ERROR = 3;
	   
	   int STATE_PAUSE = 4;
}
