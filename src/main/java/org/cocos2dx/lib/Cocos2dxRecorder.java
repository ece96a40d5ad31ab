/*
 * Records microphone audio to an AMR file at a chosen bit rate, keeping one MediaRecorder in a
 * field that is reset, replaced or released as calls come in. startRecorder builds the recorder
 * through createRecorder, which leaves the field null on any failure, and starts it only if it
 * survived. stopRecorder, end and the max-duration callback each release it and clear the
 * recording flag. That flag gates amplitude reads in getPowerForRecord, and stopRecorder returns
 * the milliseconds elapsed since start.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;

public class Cocos2dxRecorder {
	// ===========================================================
	// Constants
	// ===========================================================
	
	private static final String TAG = Cocos2dxRecorder.class.getSimpleName();
	private final Context mContext;
	private boolean isRecording;

	private long recordStartTime;
	
	private MediaRecorder mMediaRecorder;

	// ===========================================================
	// Constructors
	// ===========================================================
	
	public Cocos2dxRecorder(final Context pContext) {
		this.mContext = pContext;
		this.mMediaRecorder = null;
		this.isRecording = false;
	}
	
	private static final int AMR_TYPE_UKOWN = -1;
	private static final int AMR_TYPE_NB = 0;
	private static final int AMR_TYPE_WB = 1;
	private static int[] AMR_NB_REF = {4750, 5150, 5900, 6700, 7400, 7950, 10200, 12200};	
	private static int AMR_NB_REF_NUM = 8;
	private static int[] AMR_WB_REF = {6600, 8850, 12650, 14250, 15850, 18250, 19850, 23050, 23850};
	private static int AMR_WB_REF_NUM = 9;
	/**
	 * Maps a code to a bit rate in bits per second for the given AMR type; a code past the table
	 * falls back to the first entry and an unknown type gives 4750. Example: narrowband code 7
	 * gives 12200, code 9 gives 4750, wideband code 2 gives 12650.
	 */
	private static int getBitRate(int amr_type, int bitrate_code) {
		if( amr_type == AMR_TYPE_NB) {
			return ( bitrate_code < AMR_NB_REF_NUM ) ? AMR_NB_REF[bitrate_code] : AMR_NB_REF[0]; 
		} else if(amr_type == AMR_TYPE_WB ) {
			return ( bitrate_code < AMR_WB_REF_NUM ) ? AMR_WB_REF[bitrate_code] : AMR_WB_REF[0];
		}
		return 4750;
		
	}
	
	public void createRecorder(String pFullPath, int amr_type, int bitrate_code) {
		this.isRecording = false;
		// A recorder left from an earlier call is reset and reused rather than replaced.
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
		} else {
			mMediaRecorder = new MediaRecorder();
		}

		String filetype = "";
		// Guards the substring for paths shorter than four characters; the suffix test is
		// case-sensitive, so ".AMR" is refused.
		if (pFullPath.length() >= 4) {
			filetype = pFullPath.substring(pFullPath.length() - 4);
		}
		
		if( !filetype.equals(".amr")) {
			Log.e(TAG, "createRecorder: only support .amr file");
			mMediaRecorder.release();
			mMediaRecorder = null;
			return;
		}
		
		Log.d(TAG, "createRecorder: file path:"+pFullPath );
		
		File checkExistingFile = new File(pFullPath);
		if( checkExistingFile.exists()){
			try {
				checkExistingFile.delete();
			} catch(Exception e) {
				Log.e(TAG, "createRecorder: error in deleting existing file "+e.getMessage(), e );
				mMediaRecorder.release();
				mMediaRecorder = null;
				return;
				
			}
		}
		
			
		// MediaRecorder requires the source, then the output format, then the encoder settings,
		// and the output file before prepare; calling them out of this order throws.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		
		int format = 0;
		int encoder = 0;
		int actualBitRate = getBitRate(amr_type, bitrate_code);
		// Adding 1 to the AMR_NB output format and encoder constants selects the AMR_WB ones,
		// which follow them in the platform constants; any other type keeps narrowband.
		if ( amr_type == AMR_TYPE_WB) {
			format = 1;
			encoder = 1;
		}
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB + format);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB + encoder);
		mMediaRecorder.setAudioEncodingBitRate(actualBitRate);		
		
		// max duration 3 mins = 180 seconds
		// format of milliseconds
		mMediaRecorder.setMaxDuration(180000);
		mMediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
			@Override
			public void onInfo(MediaRecorder mr, int what, int extra) {
				// timed out
				if( what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
					// The null check skips this if the recorder was already stopped or released by
					// another path.
					if ( mMediaRecorder != null ) {
						mMediaRecorder.stop();
						mMediaRecorder.release();
						mMediaRecorder = null;
						isRecording = false;
					} 
				}
				
			}
		});
		
		Log.e(TAG, "createRecorder: set format = "+( MediaRecorder.OutputFormat.AMR_NB + format)+" : "+ ( MediaRecorder.AudioEncoder.AMR_NB + encoder)+" : "+actualBitRate);
		
		mMediaRecorder.setOutputFile(pFullPath);
		
		try {
			mMediaRecorder.prepare();
		} catch (Exception e) {
			Log.e(TAG, "createRecorder: error in preparing recorder " + e.getMessage(), e);
			mMediaRecorder.release();
			mMediaRecorder = null;
			return;
		}
		
		Log.i(TAG, "createRecorder: create new file for recorder "+pFullPath );
	}
	
	public void startRecorder(String pFullPath, int amr_type, int bitrate_code) {
		this.createRecorder(pFullPath, amr_type, bitrate_code);
		
		if( mMediaRecorder == null ) {
			Log.e(TAG, "startRecorder: cannot create media recorder");
			return;
		}
		
		// The start time is taken just before start, and stopRecorder subtracts it to report the
		// duration.
		this.recordStartTime = System.currentTimeMillis();
		mMediaRecorder.start();
		this.isRecording = true;
	}
	
	
	public long stopRecorder( ){
		// If stop throws, the catch releases the recorder through end and reports 0; with no
		// recorder the result is also 0.
		try{
			if (mMediaRecorder != null) {
				mMediaRecorder.stop();
				mMediaRecorder.release();
				mMediaRecorder = null;
				this.isRecording = false;
				return System.currentTimeMillis() - this.recordStartTime;
			}
		} catch( Exception ex ) {
			end();
			return 0;
		}
		return 0;
	}	

	public void end() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
			this.isRecording = false;
		}
	}

	public void onEnterBackground() {
		stopRecorder();
	}
	
	public boolean isRecording(){
		return this.isRecording;  
	}
	
	public int getPowerForRecord() {
		// Reading amplitude only while the flag is set keeps this from touching a released or null
		// recorder, since every path that releases it clears the flag.
		return isRecording() ? mMediaRecorder.getMaxAmplitude(): 0;
	}
}
