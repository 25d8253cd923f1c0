package jex.util.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 파일 처리 유틸
 */
public class FileUtil {

	/**
	 * 파일 또는 디렉토리를 하위 항목까지 삭제한다. (심볼릭 링크는 링크만 삭제)
	 * @return 삭제 여부
	 */
	public static boolean delete(File file) {
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) delete(f);
			}
		}
		return file.delete();
	}

	/**
	 * 디렉토리에서 확장자(대소문자 무시)가 일치하는 파일 목록을 이름순으로 반환한다.
	 * @param dir 디렉토리
	 * @param recursive 하위 디렉토리 포함 여부
	 * @param suffixes 확장자 (예: ".xml")
	 */
	public static File[] getFiles(File dir, boolean recursive, String... suffixes) {
		List<File> list = new ArrayList<File>();
		addFiles(list, dir, recursive, suffixes);
		File[] result = list.toArray(new File[list.size()]);
		Arrays.sort(result);
		return result;
	}

	public static File[] getFiles(String dir, boolean recursive, String... suffixes) {
		return getFiles(new File(dir), recursive, suffixes);
	}

	private static void addFiles(List<File> list, File dir, boolean recursive, String[] suffixes) {
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File f : files) {
			if (f.isDirectory()) {
				if (recursive) addFiles(list, f, recursive, suffixes);
				continue;
			}
			String strName = f.getName();
			for (String strSuffix : suffixes) {
				if (strName.regionMatches(true, strName.length() - strSuffix.length(), strSuffix, 0, strSuffix.length())) {
					list.add(f);
					break;
				}
			}
		}
	}

	/**
	 * 시스템 임시 디렉토리 경로 (java.io.tmpdir)
	 */
	public static String getSystemTempRootPath() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * 파일을 이동한다. 대상 파일이 있으면 교체한다.
	 */
	public static void move(File src, File dest) throws IOException {
		Files.move(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
