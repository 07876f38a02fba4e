package download;

import java.io.Serializable;

/**
 * What to download and where: the file is saved as savePath + fileName (fileName may hold
 * sub-folders). Handed to DownLoadService as the TAG_DOWNLOAD_CONFIG extra.
 */
public class DownloadConfig implements Serializable {
    private String url;
    private String savePath;
    private String fileName;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getSavePath() { return savePath; }
    public void setSavePath(String savePath) { this.savePath = savePath; }
    public String getFileName() { return fileName; }
    public void setFileName(String fileName) { this.fileName = fileName; }

    public void setDownloadUrl(String url) { this.url = url; }
    public void setSaveDir(String savePath) { this.savePath = savePath; }
    /** The folder the file is saved under (savePath). */
    public String getDirectory() { return savePath; }
}
