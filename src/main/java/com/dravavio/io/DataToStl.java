/*
 * Converts a list of unit cubes into ASCII STL text: each non-blank input line gives one cube at
 * integer x y z, and writeCube emits its 6 faces as 12 triangles with axis normals. dataToStl owns
 * both streams and, on any parse or I/O failure, deletes the partial output and reports through
 * the listener instead of throwing.
 */
package com.dravavio.io;

import com.dravavio.core.HttpClientListenner;
import com.dravavio.log.StatusCode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * Description: 把.data模型转换为ASCII格式的.stl文件。
 * .data每行一个单位立方体,三个整数"x y z";.stl中每个立方体6个面,每面2个三角形,法线朝外。
 */
public class DataToStl {

	/**
	 * 转换成功返回true;失败时自己通过_httpClientListenner报告DOWN_ERROR,返回false
	 */
	public static boolean dataToStl(String _dataPath, String _stlPath, HttpClientListenner _httpClientListenner) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(_dataPath), "UTF-8"));
			PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(_stlPath), "UTF-8"));
			try {
				writer.println("solid model");
				String line;
				int lineNo = 0;
				while ((line = reader.readLine()) != null) {
					lineNo++;
					// Blank lines are skipped but still counted, so lineNo in an error matches the
					// file's line.
					if (line.trim().isEmpty()) {
						continue;
					}
					String[] xyz = line.trim().split("\\s+");
					// Example: a line "1 2" splits into two parts and fails here; a part that is
					// not a number fails in parseInt, also caught below.
					if (xyz.length != 3) {
						throw new IllegalArgumentException("第" + lineNo + "行不是x y z: " + line);
					}
					writeCube(writer, new int[] { Integer.parseInt(xyz[0]), Integer.parseInt(xyz[1]), Integer.parseInt(xyz[2]) });
				}
				writer.println("endsolid model");
			} finally {
				reader.close();
				writer.close();
			}
			return true;
		} catch (Exception e) {
			// 不留下半个stl,否则下次会被当成缓存
			new File(_stlPath).delete();
			_httpClientListenner.onFailer(StatusCode.NETSTATE.DOWN_ERROR, "data转换stl失败:" + e.getMessage());
			return false;
		}
	}

	/**
	 * 面垂直于轴a,位于p[a]+side; u,v是另外两轴,(u,v)逆时针顺序对着法线+a
	 */
	private static void writeCube(PrintWriter _writer, int[] _p) {
		int[] first = { 0, 1, 1, 0 }, second = { 0, 0, 1, 1 };
		for (int a = 0; a < 3; a++) {
			// u and v follow a cyclically: a = 0 gives 1 and 2, a = 1 gives 2 and 0, a = 2 gives 0
			// and 1.
			int u = (a + 1) % 3, v = (a + 2) % 3;
			for (int side = 0; side < 2; side++) {
				int[][] corners = new int[4][];
				for (int k = 0; k < 4; k++) {
					int[] c = _p.clone();
					c[a] += side;
					// side 1: (u,v)依次(0,0)(1,0)(1,1)(0,1); side 0 反向: (0,0)(0,1)(1,1)(1,0)
					c[u] += side == 1 ? first[k] : second[k];
					c[v] += side == 1 ? second[k] : first[k];
					corners[k] = c;
				}
				int[] normal = new int[3];
				normal[a] = side == 1 ? 1 : -1;
				writeFacet(_writer, normal, corners[0], corners[1], corners[2]);
				// The quad is split along corners 0 to 2. Example, cube at 2 0 0, a = 0, side 1:
				// corners (3,0,0) (3,1,0) (3,1,1) (3,0,1).
				writeFacet(_writer, normal, corners[0], corners[2], corners[3]);
			}
		}
	}

	private static void writeFacet(PrintWriter _writer, int[] _n, int[]... _vertices) {
		_writer.println(String.format(Locale.US, "facet normal %d %d %d", _n[0], _n[1], _n[2]));
		_writer.println("outer loop");
		for (int[] c : _vertices) {
			_writer.println(String.format(Locale.US, "vertex %d %d %d", c[0], c[1], c[2]));
		}
		_writer.println("endloop");
		_writer.println("endfacet");
	}
}
