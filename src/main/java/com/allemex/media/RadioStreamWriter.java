package com.allemex.media;

import com.allemex.io.Connector;
import com.allemex.util.Logger;
import com.allemex.util.ResourceBundleSupport;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * Singleton that downloads a radio stream into alternating cache files, one per player, and
 * reports each finished chunk to the listener.
 */
public final class RadioStreamWriter implements Runnable {
	
	 protected static final int FIRST_PLAYER=1001;
	 protected static final int SECOND_PLAYER=1002;
	 
	 protected boolean stop;
	 protected boolean killAll;
	 protected FileDescriptor fd;
	
	 private volatile Thread recentWriter;
	
	 private static RadioStreamWriter streamWriter;
	 private DataWriterListener dataWriterListener;
	 private HttpURLConnection hcon;
	 private InputStream mediaStream;
	 private String sourcePath;
	 private int bufferSize;
	 private int mNowPlayingTimer;
	 private File temp1,temp2;
	 private int command;
     private boolean isNowPlaying = false;
     private int fileMaxSize = 384000;
     private int firstBufSize = 100000;
     protected boolean isFirst;
     private ShoutCastReader shoutCastReader;
     private int bufferingPercentage = 0;
    

	 private RadioStreamWriter() {
	}
	
	public static RadioStreamWriter getInstance() {
		if (streamWriter == null)
			streamWriter = new RadioStreamWriter();
		return streamWriter;
	}

	public void setShoutCastReader(ShoutCastReader shoutCastReader) {
		this.shoutCastReader = shoutCastReader;
	}

	public void setNowPlaying(boolean isNowPlaying) {
		this.isNowPlaying = isNowPlaying;
	}
	
	public boolean isNowPlaying() {
		return this.isNowPlaying;
	}
	
	protected void requestWriteFirstPlayerData(String sourcePath){
		
		command = FIRST_PLAYER;
		this.sourcePath = sourcePath;
		start();
	}
	
	protected void requestWriteSecondPlayerData(String sourcePath){
		
		 command = SECOND_PLAYER;
		 this.sourcePath = sourcePath;
		 start();
	}

	
	 /**
	  * Synchronized on the single instance, so a new writer thread waits until the previous run
	  * has returned.
	  */
	 public synchronized void run() {
		// A writer thread that stop() or a newer start() has replaced does nothing.
		if (Thread.currentThread() != recentWriter)
			return;
		try {
				connectToStream();
				// A writer replaced while it connected drops the stream it opened, so the next
				// writer opens its own.
				if (Thread.currentThread() != recentWriter) {
					shoutCastReader = null;
					closeStream();
					return;
				}
				writeDataSource();
			
				// No finish callback after stopAll, so a killed download is never handed to a
				// player.
				if(dataWriterListener != null && !killAll)
					dataWriterListener.finishWriting(command, getSourceFile(), bufferSize);
		} 
		catch (Exception e) {
			Logger.log("RadioStreamWriter------run =====Exception==========" + e.getMessage());
			// A runtime failure is reported like a failed connection.
			// A replaced writer's failure is that of a stream that was stopped, so it is not reported.
			if (dataWriterListener != null && Thread.currentThread() == recentWriter)
				dataWriterListener.onConnectionError();
		} catch (Throwable th) {
		}
	}
	

	
	private void closeStream(){
		try {
			if(mediaStream != null){
   			      mediaStream.close();
   			      mediaStream = null;
   			     } 
		    	if(hcon != null){
					hcon.disconnect();
					hcon = null;
				}
			} catch (Exception e) {}
	}


	protected void stop() {
		stop = true;
		recentWriter = null;
	}
	
	protected void stopAll() {
		System.err.println("-------RadioStreamWriter stopAll--------------------------");
		shoutCastReader = null;
		killAll = true;
		isFirst=false;
		closeStream();
		stop();
		if(temp1 != null){
			temp1.delete();
		      temp1 = null;
		}
		if(temp2 != null){
			temp2.delete();
		      temp2 = null;
		} 
		// remove old Cache files
		deleteOldTempFiles();
	}
	
	private void start() {
       // The previous thread is not interrupted; it ends when its loop next sees stop or that it
       // was replaced, or when stopAll closes its stream.
       recentWriter = null;
	   stop = false;
	   killAll = false;
	   recentWriter = new Thread(getInstance());
	   recentWriter.start();
   }
	
	protected synchronized int getBufferSize(){
		return bufferSize;
	}
 
	protected synchronized FileDescriptor getFileFD(){
		
		return fd;
	}
	
	protected File getSourceFile(){
		
		// Any command other than the two player constants gives null.
		return (command == FIRST_PLAYER ? temp1 : command == SECOND_PLAYER ? temp2 : null);
	}
	
	  private void connectToStream() throws IOException{
		   // The connection is reused across chunks; only the first chunk, or the first after
		   // stopAll, opens it.
		   if(mediaStream == null){
			   hcon = Connector.openHttpConnection(sourcePath, true,true);
			   // A non-empty icy-metaint header means metadata is interleaved with audio, so reads
			   // must go through ShoutCastReader to strip it.
			   String icyMetaInt = hcon.getHeaderField("icy-metaint");
             if (icyMetaInt != null && icyMetaInt.length() > 0) {
	             shoutCastReader = new ShoutCastReader(icyMetaInt);
             }
			 mediaStream = hcon.getInputStream();
		   }
	  }  
	
	
	private void writeDataSource()throws IOException {
		
        int byteWrite = 0, numread;
        int readSize = 20*1024;
        // Before the first chunk only firstBufSize bytes are collected so playback can start
        // quickly; later chunks use fileMaxSize.
        int chunkSize = firstBufSize;
        File temp = null;
        String fileName = null;
        if(command == FIRST_PLAYER){
        		if(!isFirst)
				{
				 chunkSize = firstBufSize;
				 bufferingPercentage = 0;
				}
				else
				 chunkSize = fileMaxSize;
        	     fileName = "stwplayer1"+System.currentTimeMillis();
        	     if(temp1 != null){
			    	 temp1.delete();
			    	 temp1 = null;
        	         }
        }
        else if(command == SECOND_PLAYER){
	    	 chunkSize = fileMaxSize;
	    	 fileName = "stwplayer2"+System.currentTimeMillis();
	    	 if(temp2 != null){
		    	 temp2.delete();
	    		 temp2 = null;
	    	 }
        }
        // Values of 1000 ms or less leave the reader's delay unchanged.
        if (shoutCastReader != null && mNowPlayingTimer > 1000) shoutCastReader.setNowPlayingTimer(mNowPlayingTimer);

        InputStream stream = mediaStream;
        if (stream == null) {
        	throw new RuntimeException("stream is null");
        }
        // File names carry the current time so a new chunk never overwrites the file a player may
        // still be reading.
        temp = new File( ResourceBundleSupport.getAppContext().getCacheDir() + "/" + fileName+".dat");
       // The file is closed when the chunk ends, however it ends.
       try (FileOutputStream out = new FileOutputStream(temp)) {
          while(!stop && Thread.currentThread() == recentWriter){
              byte[] buffer = new byte[readSize];
              if (shoutCastReader == null) {
               numread = stream.read(buffer);
              } else {
               numread = shoutCastReader.readMediaData(stream, buffer, 0, readSize);
              }
              // The end of the stream fails the connection. A zero-byte read, such as one that held
              // only metadata, is retried, so the loop ends only on stop, replacement or a full
              // buffer.
              if (numread == -1)
                throw new IOException("end of stream");
              if (numread <= 0) {
                continue;
              }
              out.write(buffer, 0, numread);
              byteWrite+=numread;
              if(byteWrite >= chunkSize || stop)
             	          break;
              
              if (!isFirst) {
            	  // Example: 50000 bytes written against firstBufSize 100000 gives 50.
            	  this.bufferingPercentage = byteWrite * 100 / firstBufSize;
              }

              dataWriterListener.onDataWriting(command);
          }
       }
       // A writer that stop() or a newer request has replaced drops its chunk, since the command
       // and flags now belong to the newer request.
       if (Thread.currentThread() != recentWriter) {
          temp.delete();
          throw new IOException("writer replaced");
       }
          // Records the real size, which can be below the target when stopped early.
          this.bufferSize=byteWrite;
          if(command == FIRST_PLAYER){
        	  temp1 = temp;
            }
          else if(command == SECOND_PLAYER){
        	  temp2 = temp;
          }
	}
	
	public String getBufferingPercentage() {
		// Empty outside 1 to 99, so nothing is shown before data arrives or once buffering has
		// finished.
		return this.bufferingPercentage > 0 && this.bufferingPercentage < 100 
					? this.bufferingPercentage +"%" : "";
	}
	
    protected void setDataWriterListener(DataWriterListener dataWriterListener) {
	  this.dataWriterListener=dataWriterListener;
    }
    
    protected void setNowPlayingTimer(int mNowPlayingTimer) {
	  this.mNowPlayingTimer=mNowPlayingTimer;
    }
    
    private void deleteOldTempFiles() {
		File fileCacheDir = ResourceBundleSupport.getAppContext().getCacheDir();
		// Indexes list() and listFiles() in parallel, assuming both return entries in the same
		// order.
		for (int i=0; i<fileCacheDir.list().length; i++) {
			if (fileCacheDir.list()[i] != null){
				if(fileCacheDir.list()[i].indexOf("stwplayer")>=0){
					fileCacheDir.listFiles()[i].delete();
				}
			}
		}
		
	}
}
