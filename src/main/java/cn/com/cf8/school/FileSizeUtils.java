/*
 * Measures the size in bytes of a file or, recursively, of a directory tree, and reports it either
 * as a double in a chosen unit or as a formatted string with a unit suffix. Both public methods
 * follow the same path: a directory goes through getDirectorySize, which recurses and calls
 * getFileLength for each plain file, and anything else goes straight to getFileLength. Any
 * exception during the walk is logged and leaves the total at 0, which convertToUnit or formatSize
 * then renders.
 */
package cn.com.cf8.school;

import cn.com.cf8.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** 
 * 获取指定文件的大小 
 * */  
public class FileSizeUtils {  
       
    /**单位转化为b*/  
   public static final int UNIT_B=1;  
   /**单位转换为k*/  
   public static final int UNIT_KB=2;  
   /**单位转换未M*/  
   public static final int UNIT_MB=3;  
   /**单位转换未G*/  
   public static final int UNIT_GB=4;  
       
    /** 
     * 获取指定文件大小 
     * @throws Exception  
     */  
    private static long getFileLength(File file) throws Exception {    
       // The size is whatever available() reports on a freshly opened stream. A missing path is
       // logged and counts as 0, while a failure to open the file throws to the caller.
       long size = 0;    
       if (file.exists()) {    
                FileInputStream fis = null;    
                fis = new FileInputStream(file);    
                size = fis.available();  
                fis.close();  
           }   
         else{    
             
               LogUtil.logInfo("获取文件大小", "文件不存在!");    
         }    
       return size;    
   }   
     
    /** 
     * 获取指定文件夹 
      * */  
    private static long getDirectorySize(File f) throws Exception//取得文件夹大小    
     {   
        // Sums depth-first: subdirectories recurse and other entries go through getFileLength, so
        // one failing file aborts the whole sum with an exception.
        long size = 0;    
        File flist[] = f.listFiles();    
        for (int i = 0; flist != null && i < flist.length; i++) { // null: a folder that cannot be listed
                if (flist[i].isDirectory()) {    
                    size = size + getDirectorySize(flist[i]);    
                 } 
                else {     
                    size = size + getFileLength(flist[i]);     
                 }    
           }    
        return size;    
     }    

     /**根据原始单位来转化计算出数值，最终得出的需要的数据大小 
      * @param size 文件总大小 
      * @param unit 要转化的类型（如B,KB,MB,GB） 
      * @return 返回结果值 
      */  
     private static double convertToUnit(long size,int unit){  
         DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US)); // read back by Double.valueOf
         double result=0;
         // Rounds to two decimals with DecimalFormat's default HALF_EVEN mode and parses the text
         // back. For example, 1536 bytes with UNIT_KB gives 1.50, read back as 1.5, and 1000 bytes
         // gives .98, read back as 0.98. An unknown unit matches no case and returns 0.
         switch (unit) {  
        case UNIT_B:  
            result=Double.valueOf(df.format(size));  
            break;  
        case UNIT_KB:  
            result=Double.valueOf(df.format((double)size/1024));  
            break;  
        case UNIT_MB:  
            result=Double.valueOf(df.format((double)size/1024/1024));  
            break;  
        case UNIT_GB:  
            result=Double.valueOf(df.format((double)size/1024/1024/1024));  
            break;  
        }  
        return result;  
     }  
     
    /** 
     * 获取指定文件大小 
     * @param path  文件路径 
     * @param unit  目标单位
     */  
    public static double getFileSizeInUnit(String path,int unit){  
        File file=new File(path);  
        long size=0;  
        try {  
               if (file.isDirectory()) {    
                 // If the recursion throws, this assignment never happens, so size stays 0 rather
                 // than holding a partial sum.
                 size = getDirectorySize(file);    
               }    
               else {    
                 size = getFileLength(file);    
                    }    
        } catch (Exception e) {  
               LogUtil.logInfo("获取文件大小","获取失败!");    
        }   
        return convertToUnit(size, unit);  
    }  
     
     /** 
     * 获取指定文件大小 
     * @param path  文件路径 
     */  
    public static String getFileSize(String path){  
        File file=new File(path);  
        long size=0;  
        try {  
               if (file.isDirectory()) {    
                 size = getDirectorySize(file);    
               }    
               else {    
                 size = getFileLength(file);    
                    }    
        } catch (Exception e) {  
               LogUtil.logInfo("获取文件大小","获取失败!");    
        }   
        return formatSize(size);  
    }  
  
     /**转换文件大小
      * 
     * @param fileS 文件大小（字节）
      */   
      private static String formatSize(long fileS) {   //转换文件大小    
          DecimalFormat df = new DecimalFormat("#.00");    
          String fileSizeString = "";    
          // Zero returns the fixed text 0M. Other sizes pick the largest unit the size reaches:
          // 500 gives 500.00B, 1536 gives 1.50KB and 1048576 gives 1.00MB. This formatter uses the
          // default locale, so the decimal separator may not be a period.
          if(fileS!=0L){
              if (fileS < 1024) {    
            	  fileSizeString = df.format(Double.valueOf(fileS)) + "B";
               }    
              else if (fileS < 1048576) {    
                 fileSizeString = df.format((double) fileS / 1024) + "KB";    
               }   
              else if (fileS < 1073741824) {    
                 fileSizeString = df.format((double) fileS / 1048576) + "MB";    
               }   
              else {    
                 fileSizeString = df.format((double) fileS / 1073741824) + "GB";    
               }    
          }else{
        	  fileSizeString="0M";
          }
          return fileSizeString;    
    }    
         
         
}
