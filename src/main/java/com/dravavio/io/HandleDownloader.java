/*
 * Reports whether folder _toPath+_serial holds a .data file with a same-named .stl beside it, and
 * writes that .stl name to _params[0]; a missing folder is created and gives false.
 */
package com.dravavio.io;

import java.io.File;

public class HandleDownloader {
	public static boolean checkArchiveCache(String _toPath,String _serial,String _fileName,String[] _params)
	{
		File serialFolder = new File(_toPath+_serial);
		if(serialFolder.exists()){
			
		}else{
			serialFolder.mkdirs();
			// no cached folder for this serial yet
			return false;
		}
		File[] array = serialFolder.listFiles();
		if (array.length <= 0) return false;
		String _project_name = "";
		for (int i = 0; i < array.length; i++) {
			if(array[i].getName().endsWith(".data")){
				// project name is the .data file name without its extension
				_project_name = array[i].getName();
				_project_name = _project_name.substring(0,_project_name.lastIndexOf("."));
				break;
			}
		}
		if (_project_name.equals("")) {
			return false;
		}

		// For example, house.data gives house.stl; only the first .data file listed is used.
		_params[0] = _project_name+".stl";
		
		File stlFile = new File(_toPath+_serial+"/"+_params[0]);
		if(stlFile.exists()){
			return true;
		}else{
			return false;
		}
	}
}
