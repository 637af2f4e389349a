package com.allemex.media;

import com.allemex.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Separates ShoutCast metadata from audio: after every icyMetaInt media bytes comes one length
 * byte, then that value times 16 bytes of text.
 */
public class ShoutCastReader  {

    /**
     * -100 marks that the length byte of the next metadata block has not been read yet.
     */
    private int metaDataLength = -100;
    private int icyMetaInt; //number of bytes between each metadata event
    private byte[] metaBuffer;
    private int mediaPos = 0;
    private int metaPos = 0;
    private boolean startMeta = false;

    private int mNowPlayingTimer = 0;
    

    /**
    * Creates a reader for a stream whose metadata interval is given by the icy-metaint value
    */
    public ShoutCastReader(String icyMetaString) {
        try{
        setIcyMetaint(Integer.parseInt(icyMetaString));
        }
        catch (NumberFormatException e) {
		}
    }
    
    protected  void setNowPlayingTimer(int time){
    	
    	mNowPlayingTimer = time;
    }

    /**
     * Writes only audio bytes into buffer and returns how many; metadata blocks may span several
     * calls, so the position counters persist between calls. Returns -1 at end of stream. A failed
     * read of the stream is thrown; other errors return the bytes copied so far.
     */
    public int readMediaData(InputStream is, byte[] buffer, int offset, int length) throws IOException {
         int byteRead =0;
         int numread;
        try {
        	 boolean go = true;
	    	 byte[] tmp = new byte[length];
	    	 numread = is.read(tmp, 0, tmp.length);
	    	 if(numread == -1) return numread;

	         ByteArrayInputStream bais = new ByteArrayInputStream(tmp, 0, numread);
	         // Finishes a metadata block left incomplete by the previous call before any audio is
	         // copied.
	         if (startMeta){
	        	 int r = getMetadata(bais);
	        	 numread = numread-r;
	         }
	
	         int toread, read;
	         while (go) {
	        	
	        	 // special case of mediaLen+mediaPos <= icyMetaInt which does not end up with a metadata
		         if(mediaPos + numread <= icyMetaInt) {
			         byteRead = Math.max(0, bais.read(buffer, offset, numread));
			         mediaPos +=byteRead;
			         go=false;
			         continue;
		         }
	        	 toread = icyMetaInt - mediaPos;
	        	 int r1=0, r2=0;
			     if (toread > 0) {
					r1 = bais.read(buffer, offset, toread);
			     }
				
			     mediaPos += r1;
		         if (r1 !=-1) byteRead+=r1;
		
		         if (numread > toread) {
					// The boundary is reached: the media counter restarts and the metadata that
					// follows is consumed.
					if (mediaPos >= icyMetaInt) {// read metadata
							startMeta = true;
							mediaPos = 0;
							r2 = getMetadata(bais);
				     }
		         }
		         toread = numread - (r1+r2);
		         // If the remainder holds another boundary, the loop runs again from the shifted
		         // offset.
		         if ( toread <= icyMetaInt) {
					read = Math.max(0, bais.read(buffer, offset + r1, toread));
					mediaPos +=read;
			        byteRead+=read;
					go=false;
		         } else {
					offset += r1;
					numread = toread;
		         }
	         } 
        } catch (IOException ex) {
        	throw ex;
        } catch (Exception ex) {
        }
        
        return byteRead;
    }

    /**
     * Returns the number of bytes consumed from is, which the caller subtracts from its media
     * count. Example: a length byte of 2 means 32 bytes of metadata.
     */
    private int getMetadata(InputStream is) throws IOException {
    	int ret = 0, factor = 16;
        String data = null;

        if(metaDataLength == -100){
        	 metaDataLength = is.read();
           	 if (metaDataLength != -1) ret++;
        }
       
        // A length of zero means an empty block; state then resets with only the length byte
        // consumed.
        if ( metaDataLength > 0 ) {
       	        if(metaBuffer == null)
       		       metaBuffer = new byte[ metaDataLength * factor ];
       	
                int r = Math.max(0, is.read( metaBuffer, metaPos, metaBuffer.length - metaPos ));
                ret += r;
                metaPos += r;
                if (metaPos == metaDataLength * factor) {
					data = new String(metaBuffer, 0, metaBuffer.length);
					Logger.log("ShoutCastProtocol---------------------getMetadata==============data=--" + data);
                }
                
        }
        // State resets only when the whole block is in, so a partial block continues on the next
        // call.
        if(metaPos == metaDataLength * factor)
        {
			if (data != null && data.length() > 1 && metaBuffer != null) {
				startNowPlayingTimer(data);
			}
			metaBuffer = null;
			metaDataLength = -100;
	        metaPos = 0;
	        startMeta = false;
        }

        return ret;
    }

    /*
     * Set the number of media bytes between metadata blocks
     */
    public void setIcyMetaint(int metaint) {
        icyMetaInt = metaint;
    }

    /*
     * Return the number of media bytes between metadata blocks
     */
    public int getIcyMetaint() {
        return icyMetaInt;
    }
    
    /**
     * Expects text like StreamTitle='...'; and returns the part inside the quotes, or null if
     * parsing fails.
     */
    private String parseMetaData(String strMetaData) {

		String ret = null;
		try {
			int idx1 = strMetaData.indexOf("=");
			int idx2 = strMetaData.indexOf(";");
			if(idx1 > 0 && idx2 > 0) {
				ret = strMetaData.substring(idx1 + 2, idx2 - 1);
			} else {
				ret = strMetaData.substring("StreamTitle=".length() + 1, strMetaData.length() - 3).trim();
			}
		} catch (Exception e) {
		}
		return ret;
	}
    
    /**
     * Each metadata block gets its own timer, delaying the now-playing update by mNowPlayingTimer
     * ms.
     */
    private void startNowPlayingTimer(String metaData) {
        
		Timer timer = null;
		try {
			timer = new Timer();
			timer.schedule(new NowPlayingInfoTimer(metaData), mNowPlayingTimer);
		} catch (IllegalStateException e) {
			if(timer != null)
				timer.cancel();
		}
	}
    
    private class NowPlayingInfoTimer extends TimerTask {
		private String metaData;
		protected NowPlayingInfoTimer(String metaData) {
			
			this.metaData = metaData;
		}
		public void run() {

			if(RadioPlayer.getPlayer().getRadioPlayerListener() != null){
				String nowPlaying = parseMetaData(metaData);
				RadioPlayer.getPlayer().getRadioPlayerListener().updateNowPlayingMetaData(nowPlaying);
		    	}
		}

    }

}
