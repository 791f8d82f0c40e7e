/*
 * Fetches one inclusive byte range of a URL with a Range request, writes it into a file starting
 * at the range's start, and counts the bytes received. A caller starts the thread, then polls
 * isFinished and reads getDownloaded. finished becomes true once the range has been read, the
 * stream has ended or an I/O error has occurred.
 */
package cn.com.cf8.school;

import cn.com.cf8.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

public class PartDownloadThread extends Thread {  
      
    private static final int BUFFER_SIZE = 1024;  
    private URL url;//URL对象    
    private File file;//下载的文件  
    private int startPosition;//文件起始位置  
    private int endPosition;//文件结束位置  
    /**
     * The next file offset to write; it starts at startPosition and grows by each read.
     */
    private int position;//下载的位置    
    private boolean finished = false;    
    /**
     * Bytes counted toward this range; a read that passes endPosition counts only up to and
     * including it.
     */
    private int downloaded = 0;    
      
    public PartDownloadThread(URL url,File file,int startPosition,int endPosition){    
        this.url = url;  
        this.file = file;  
        this.startPosition = startPosition;  
        this.position = startPosition;  
        this.endPosition = endPosition;  
    }    
      
    @Override  
    public void run() {    
        byte[] buffer = new byte[BUFFER_SIZE];  
        int offset = 0;    
        RandomAccessFile randOut = null;
        BufferedInputStream in = null;
        try {    
            URLConnection con = url.openConnection();  
          con.setAllowUserInteraction(true);   
            //定位文件的指定位置  
            con.setRequestProperty("Range", "bytes=" + startPosition + "-" + endPosition);  
            //使用java中的RandomAccessFile对象定义存储方式  
            randOut = new RandomAccessFile(file,"rw");    
            //将位置也定位到指定的位置。  
            randOut.seek(startPosition);    
            in = new BufferedInputStream(con.getInputStream());    
            // Reading stops once position reaches endPosition or the stream ends.
            while(position<endPosition  && (offset = in.read(buffer, 0, BUFFER_SIZE)) != -1){    
                randOut.write(buffer, 0, offset);    
                position+=offset;  
                  
                if(position>endPosition){  
                    // e.g. start 0, end 2047 and 1024-byte reads: the second read makes position
                    // 2048 > 2047, so 1024-1+1 = 1024 is added, for a total of 2048 = end-start+1.
                    downloaded+=offset-(position-endPosition)+1;  
                }else{  
                    downloaded+=offset;  
                }  
            }    
        } catch (IOException e) {    
            LogUtil.logPlain(getName() + " Error:", e.getMessage());  
        } finally {
            try {
                if (in != null) in.close();
                if (randOut != null) randOut.close();
            } catch (IOException e) {
                LogUtil.logPlain(getName() + " Error:", e.getMessage());
            }
            // set on an error too, so a caller polling isFinished stops waiting; what it then
            // reads (DownActivity unzips the file) shows whether every byte came
            finished = true;
        }
    }    
      
    //是否已经结束（下载完成或出错）  
    public  boolean isFinished(){    
        return finished;    
    }    
      
    public  int  getDownloaded(){    
        return downloaded;    
    }    
  
}
