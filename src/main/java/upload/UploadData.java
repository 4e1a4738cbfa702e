/*
 * Immutable pair of a package name and an integer file flag, built by UploadDbHelper.getAll from
 * each not_uploaded row; toString prints both values.
 */
package upload;

public final class UploadData {

	public UploadData(String pkg, int isf){
		isFile = isf;
		pkgname = pkg;
	}
	
	private int isFile;
	private String pkgname;
	public int getIsFile() {
		return isFile;
	}
	public String getPkgname() {
		return pkgname;
	}
	
	@Override
	public String toString() {
		return "UploadData [isFile=" + isFile + ", pkgname=" + pkgname + "]";
	}
}
