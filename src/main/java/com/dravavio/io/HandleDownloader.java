package com.dravavio.io;

import java.io.File;

public class HandleDownloader {
	/**
	 * True only when folder _toPath+_serial holds a .data file and an .stl file with the same base
	 * name. A missing folder is created and counts as no cache.
	 */
	public static boolean checkArchiveCache(String _toPath,String _serial,String _fileName,String[] _params)
	{
		File f11 = new File(_toPath+_serial);
		if(f11.exists()){
			
		}else{
			f11.mkdirs();
			// no cached folder for this serial yet
			return false;
		}
		f11 = new File(_toPath+_serial);
		File[] array = f11.listFiles();
		if (array.length <= 0) return false;
		String _project_name = "";
		// Only the first .data file in listing order is used.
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

		// This is set even when the .stl is absent. For example, "scan.data" gives "scan.stl".
		_params[0] = _project_name+".stl";
		
		File f1 = new File(_toPath+_serial+"/"+_params[0]);
		if(f1.exists()){
			return true;
		}else{
			return false;
		}
	}
}
