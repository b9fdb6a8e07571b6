/*
 * Static voice-message helpers that record microphone audio to AAC files under
 * FileUtil.getVoiceMsgPath(), measure how long those files are and play them back. startRecord
 * names each file by the current date and time and keeps that base name in the shared fileName
 * field. stopRecord later measures the file under that name, and getVoiceMsgFileName returns the
 * name. startRecord has to come before stopRecord. playRecord stops a clip that is still playing
 * before it starts another, and ending, failing or stopping playback calls
 * CCXGame.nativeStopMediaAnimation.
 */
package org.cocos2dx.jni;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import org.cocos2dx.qqhe.CCXGame;
import org.cocos2dx.util.FileUtil;
import org.cocos2dx.util.PhoneUtil;

public class JniCallForCocos2dx {

	/**
	 * Set by a successful startRecord and cleared by stopRecord or by a failed setup.
	 */
	private static MediaRecorder mediaRecorder = null;
	private static MediaPlayer mediaPlayer = null;
	/**
	 * Used only inside getVoiceMsgTimeLenth to read a file's duration without touching the
	 * playback player.
	 */
	private static MediaPlayer tempPlayer = null;
	/**
	 * Base name of the latest recording, without folder or extension; null when startRecord found
	 * too little memory.
	 */
	private static String fileName;
	
    public static void startRecord() {
    	Log.i("xgame", "---------------------startRecord---------------------");
    	
    	// With too little memory no recording starts and fileName is cleared, so the length check
    	// in a following stopRecord finds no file and yields -1.
    	if(!PhoneUtil.isMemoryAvailable()) {
    		Log.i("xgame", "### Phone memory is not enough...");
    		fileName = null;
    	}else {
    		Date currTime = new Date();
    		fileName = FileUtil.createFileNameByDateTime(currTime);
    		// For a name N the file is getVoiceMsgPath() + N + ".aac", the same path that
    		// playRecord and getVoiceMsgTimeLenth build from that name.
    		File file = new File(FileUtil.getVoiceMsgPath() + fileName + ".aac");
    		Log.i("xgame", "### Create voice file...[File name:" + file.getAbsolutePath() + "]");
        	if(mediaRecorder == null) {    		
        		try{        			    		
        			// MediaRecorder needs this order: source, output format, encoder and output
        			// file, then prepare and start.
        			mediaRecorder = new MediaRecorder();
                    mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
                    mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    mediaRecorder.setOutputFile(file.getAbsolutePath());
                    mediaRecorder.prepare();
                    mediaRecorder.start();
                    Log.i("xgame", "### Start record...");
        		}catch(Exception e){
        			e.printStackTrace();
        			Log.i("xgame", "### MediaRecorder start record exception:" + e);
        			// Releasing the half-configured recorder lets the next startRecord build a new
        			// one instead of landing in the not-null branch.
        			if (mediaRecorder != null) {
        				mediaRecorder.release();
        				mediaRecorder = null;
        			}
        		}                        	
            }else {
            	// The recorder from an earlier start keeps running; only fileName has changed.
            	Log.i("xgame", "### MediaRecorder object is not null...");
            }
        
    		Log.i("xgame", "---------------------startRecord end---------------------");
    	}
    }
    
    
    public static int stopRecord() { 
    	Log.i("xgame", "---------------------stopRecord---------------------");
    	
    	if(mediaRecorder != null) {
    		try {    			
        		// stop throws when no audio data was captured, and the catch then resets and
        		// releases so the recorder is still freed.
        		mediaRecorder.stop();
        		mediaRecorder.release();
        		Log.i("xgame", "### MediaRecorder stop...");
        	}catch(Exception e) {   
        		mediaRecorder.reset();
        		mediaRecorder.release();
        		e.printStackTrace();
        		Log.i("xgame", "### MediaRecorder stop record exception:" + e);
        	}
    	}else {
    		Log.i("xgame", "### MediaRecorder object is null...");
    	}
    	
    	
    	// Cleared in both branches so the next startRecord creates a fresh recorder.
    	mediaRecorder = null;
    	int timeLenth = getVoiceMsgTimeLenth(fileName);
    	Log.i("xgame", "### Voice lenth:" + timeLenth);
    	
    	// Example: a 0.8 s clip lasts 800 ms, and 800/1000 = 0, so -1 is returned;
    	// getVoiceMsgTimeLenth has already deleted that file.
    	if(timeLenth < 1) {
    		Log.i("xgame", "### Voice lenth is less than 1 second...");
    		timeLenth = -1;
    	}
    	
    	Log.i("xgame", "---------------------stopRecord end---------------------");
    	return timeLenth;
        
    }
    
    
    /**
     * fileName is a base name such as getVoiceMsgFileName returns; when the file is missing this
     * only logs and leaves any current playback alone.
     */
    public static void playRecord(String fileName) {
    	Log.i("xgame", "---------------------playRecord---------------------");
    	
    	File file = new File(FileUtil.getVoiceMsgPath() + fileName + ".aac");
    	Log.i("xgame", "### File to be played path:" + file.getAbsolutePath());
    	if(file.exists()) {
    		// Stops a clip that is still playing so its player is released before the field is
    		// overwritten.
    		stopPlayer();
    		
    		Log.i("xgame", "### file name:" + file.getAbsolutePath() + " size:" + file.length());
    		try {
    		    mediaPlayer = new MediaPlayer();
    		    mediaPlayer.setDataSource(file.getAbsolutePath());
    		    
    		    // On completion the player is freed and native code is told to stop the playback
    		    // animation.
    		    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      			  public void onCompletion(MediaPlayer mp) {
      				  // the error listener may already have released the player
      				  if (JniCallForCocos2dx.mediaPlayer != null) {
      					  JniCallForCocos2dx.mediaPlayer.release();
      					  JniCallForCocos2dx.mediaPlayer = null;
      				  }
      				  CCXGame.nativeStopMediaAnimation();
       				  Log.i("xgame","### Mediaplayer played over,stop play Animation111....");
      			  }
      		    });
    		    
    		  //当播放出错时激发
    		    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener(){
    			   public boolean onError(MediaPlayer play, int what, int extra){
    				    JniCallForCocos2dx.mediaPlayer.release();
    				    JniCallForCocos2dx.mediaPlayer = null;
    				    CCXGame.nativeStopMediaAnimation();
    				    Log.i("xgame", "### Mediaplayer played error, stop to play....");
    				    return false; //return false,会发送完成消息
    			   }
    		    });
    		    
    		    // prepare is synchronous, so getDuration is valid right after it; the duration is
    		    // in milliseconds and is logged as whole seconds.
    		    mediaPlayer.prepare();
    		    Log.i("xgame", "### Duration of file to be played:" + mediaPlayer.getDuration()/1000);
    		    mediaPlayer.start();    		    
    		}catch(Exception e) {
    			// A failure during setup frees the player and stops the animation, just as a
    			// normal end does.
    			if (mediaPlayer != null) {
    				mediaPlayer.release();
    				mediaPlayer = null;
    			}
    			CCXGame.nativeStopMediaAnimation();
    			Log.i("xgame", "### Play record exception:" + e);
    		}
    		
    		    		
    		
    	}else {
    		Log.i("xgame", "### File to be played is not exist...");
    	}
    	
    	Log.i("xgame", "---------------------playRecord end---------------------");
    }
    
    
    public static void stopPlayer() {
    	Log.i("xgame", "---------------------stopPlayer---------------------");
    			
    	// A player that exists but is no longer playing is not released here.
    	if(mediaPlayer != null && mediaPlayer.isPlaying()) {
    		try {
    			mediaPlayer.stop();
        		mediaPlayer.release();
        		mediaPlayer = null;
        		CCXGame.nativeStopMediaAnimation();
    			Log.v("xgame","### Mediaplayer played over,stop play Animation222....");	    		
    		}catch(Exception e) {
    			e.printStackTrace();
    			Log.i("xgame", "### MediaPlayer stop exception:" + e);
    		}        		
    	}else{
    		Log.i("xgame", "### MediaPlayer object is null...");
    	}
    	
    	Log.i("xgame", "---------------------stopPlayer end---------------------");
    	
    }
    
    
    public static String getVoiceMsgFileName() {
    	return fileName;
    }
    
    /**
     * Returns the length in whole seconds, rounded down, or -1; an unreadable file or one shorter
     * than one second is deleted when FileUtil reports it present.
     */
    public static int getVoiceMsgTimeLenth(String fileName) {
    	Log.i("xgame", "---------------------getVoiceMsgTimeLenth---------------------");
    	
    	int timeLenth = -1;    	
    	
    	File file = new File(FileUtil.getVoiceMsgPath() + fileName + ".aac");
    	Log.i("xgame", "### File path:" + file.getAbsolutePath());
    	try {
    		tempPlayer = new MediaPlayer();
        	tempPlayer.setDataSource(file.getAbsolutePath());
    		tempPlayer.prepare();
    		
    		// Example: 2500 ms gives 2500/1000 = 2 seconds.
    		timeLenth = tempPlayer.getDuration()/1000;
    		Log.i("xgame", "### File timeLenth:" + timeLenth);
    	}catch(Exception e) {
    		e.printStackTrace();
    		Log.i("xgame", "### VoiceMsgTimeLenth exception:" + e);
    	}
    	
    	if(timeLenth < 1) {
    		Log.i("xgame", "### File time lenth is less than 1 second...");
    		if(FileUtil.isVoiceFileExist(fileName)) {
    			Log.i("xgame", "### Delete error voice file...");
    			FileUtil.deleteFile(fileName);
    			timeLenth = -1;
    		}else {
    			Log.i("xgame", "### Error voice file is not exist...");
    			
    		}    		
    	}else {
    		Log.i("xgame", "### Return file time lenth:" + timeLenth);
    	}
    	
    	
    	// Reached after the delete check whether or not prepare succeeded, so the measuring player
    	// is freed either way.
    	tempPlayer.release();
    	tempPlayer = null;
    	
    	Log.i("xgame", "---------------------getVoiceMsgTimeLenth end---------------------");
    	
    	return timeLenth;
    }
    
    
	/**
	 * Copies the bytes of sourceFile into targetFile in 5 KB chunks, creating or overwriting the
	 * target; any IOException goes to the caller after the finally block has run.
	 */
	public static void copyFile(File sourceFile,File targetFile) throws IOException{  
		   
        BufferedInputStream inBuff = null;  
        BufferedOutputStream outBuff = null;  
        
        try {   
            inBuff = new BufferedInputStream(new FileInputStream(sourceFile));  
            outBuff = new BufferedOutputStream(new FileOutputStream(targetFile));  
      
            byte[] b = new byte[1024 * 5];  
            int len;  
            // read returns -1 at end of file, and only the len bytes it filled are written.
            while ((len = inBuff.read(b)) != -1) {  
                outBuff.write(b, 0, len);  
            }  
   
            // Pushes the last buffered bytes out to the file before the streams are closed.
            outBuff.flush();  
        } finally {  
        	if (inBuff != null) {  
                inBuff.close();
            }
        	
            if (outBuff != null) {  
                outBuff.close();  
            }  
        }  
    }

}
