/*
 * Runs a photo-capture screen that takes diagnosis images from a camera and shows them in a one-,
 * two- or four-cell layout, with a paint overlay that can be saved as one composite JPEG. The
 * device's own camera is used when the chosen item is the hair-loss label; other items go through
 * the remote camera in CameraData. A tap, long-press or camera key calls startPreview, which picks
 * a target cell with getCurrentMjpegView. Camera callbacks then arrive at onPreviewReady,
 * onPreview and onShot. onShot writes the file, records it in mTakenFiles and calls initView to
 * redraw the cells. The layouts are only built in onWindowFocusChanged, so every path that reads
 * mViewModesCover needs that first focus to have happened.
 */
package com.talvatia.solutionist.artistry2.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvatia.paint.PaintLayout;
import com.talvatia.solutionist.artistry2.R;
import com.talvatia.solutionist.artistry2.base.ACamera;
import com.talvatia.solutionist.artistry2.base.CONNECTION_STATE;
import com.talvatia.solutionist.artistry2.base.KEY_ID;
import com.talvatia.solutionist.artistry2.base.KEY_STATE;
import com.talvatia.solutionist.artistry2.pc.LiteCamera;
import com.talvatia.solutionist.artistry2.ui.CameraData;
import com.talvatia.solutionist.artistry2.ui.CameraListener;
import com.talvatia.solutionist.artistry2.ui.Define;
import com.talvatia.solutionist.artistry2.ui.KeyListener;
import com.talvatia.solutionist.artistry2.ui.bundles.DiagnosisBundle;
import com.talvatia.solutionist.artistry2.utils.AramDialog;
import com.talvatia.solutionist.artistry2.utils.Log;
import com.talvatia.solutionist.artistry2.utils.MjpegView;
import com.talvatia.solutionist.artistry2.utils.SoundManager;
import com.talvatia.solutionist.artistry2.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ViewActivity extends ConnectActivity implements View.OnClickListener
{
	/**
	 * Tag used for the error and click logs written by this class.
	 */
	private static final String 	TAG = "TEST";
	private static final int    	RESULT_FOR_ZOOM	= 0;
	/**
	 * Paths of saved shots, in the order they were taken or replaced. The newest entries fill the
	 * cells, and onShot swaps an entry in place when a photo is retaken.
	 */
	private ArrayList<String>		mTakenFiles		= new ArrayList<String>();
	/**
	 * Set when a capture was asked for while no WIFI or USB link existed and a ping was sent. The
	 * WIFI branch of onConnection reads it to start the preview once the link is up, then clears
	 * it.
	 */
	private boolean					isCameraPreviewRequest	= false;
	/**
	 * True from startPreview until onPreviewReady or stopPreview. While it is set the key listener
	 * drops every key, so a second preview cannot be requested during the first.
	 */
	private boolean					isPreviewReqBlock	= false;
	
	/**
	 * String resource ids of the measurement items for the current running type. Their order sets
	 * the order in the LED dialog and the wrap-around cycling used by the up and down keys.
	 */
	protected ArrayList<Integer>	mRunningItems	= new ArrayList<Integer>();
	
	protected void setIsCameraPreviewRequest(boolean isCameraPreviewRequest)
	{
		this.isCameraPreviewRequest = isCameraPreviewRequest;
	}
	
	/**
	 * SurfaceView that hosts the device camera. startPreview adds it to a cell's
	 * camera_image_native frame and stopPreview removes it. The camera opens in surfaceCreated,
	 * starts in surfaceChanged and is released in surfaceDestroyed.
	 */
	class Preview extends SurfaceView implements SurfaceHolder.Callback
	{
		SurfaceHolder	mHolder;
		Camera			mCamera;
		Bitmap 			mBitmap = null;
		int				mPreviewFormat = 0;
		int				mWidth = 0;
		int				mHeight = 0;
	
		// Crops a 480x640 area from each preview frame and shows it rotated on the cover image
		private Camera.PreviewCallback	mPreviewCallback	= new Camera.PreviewCallback() {
														// Registered only on phones, in surfaceChanged. The
														// rotation is 270 degrees for a front camera and 90
														// for a back camera. The bitmap is mirrored only
														// when the device is a phone and the camera faces
														// front.
														public void onPreviewFrame(byte[] data, Camera cam) {
															Log.v("FRAME", "data : " + data);
															Utils.setTime(0);
															YuvImage image = null;
															Camera.Parameters p = cam.getParameters();
															int cameraWidth = p.getPreviewSize().width;
															int cameraHeight = p.getPreviewSize().height;
															
															Camera.CameraInfo c = new Camera.CameraInfo();
															Camera.getCameraInfo(mCameraIndex, c);
															boolean isFront = c.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
															int orientation = isFront ? 270 : 90;
															
															// Only the centered crop rectangle is compressed, at
															// JPEG quality 50, then decoded again. With a
															// preview 1280 wide and a crop width of 640,
															// mMarginWidth is 320, so the rectangle runs from
															// x=320 to x=960.
															image = new YuvImage(data, p.getPreviewFormat(), cameraWidth, cameraHeight, null);
															ByteArrayOutputStream baos = new ByteArrayOutputStream();
															image.compressToJpeg(new Rect(mMarginWidth, mMarginHeight, mMarginWidth + Utils.CROP_WIDTH, mMarginHeight + Utils.CROP_HEIGHT), 50, baos);
															byte[] rawImage = baos.toByteArray();
															Bitmap bm = Utils.rotate(Utils.decodeByteArray(rawImage, 0, rawImage.length), orientation, isPhone(getActivity()) && isFront);
															
															// On phones the real surface is only 1x1 pixels, so
															// this cover image, which fills the frame, is what
															// the user sees as the live preview.
															mPreviewCover.setImageBitmap(bm);
															Utils.setTime(1);
														}
													};
	
		/**
		 * Registers itself as the holder callback, so the surface events below drive the camera's
		 * lifetime. The push-buffers type is what camera preview needs on older platform versions.
		 * The 640x480 bitmap is recycled in surfaceDestroyed.
		 */
		Preview(Context context)
		{
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mBitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
		}
		
		public Camera getCamera()
		{
			return mCamera;
		}
	
		public void surfaceCreated(SurfaceHolder holder)
		{
			// Reads the outer mCameraIndex when the surface is created. Because the switch button
			// builds a new Preview, it picks up a changed index on the next preview.
			mCamera = Camera.open(mCameraIndex);
			try
			{
				mCamera.setPreviewDisplay(holder);
				Camera.Parameters params = Utils.setCameraParams(getActivity(), mCamera, mCameraIndex);
				// The margins center the crop inside the chosen preview size. They are stored on
				// the activity because the picture callbacks pass them to getNativeCameraMirror
				// when a shot is taken.
				mMarginWidth = (params.getPreviewSize().width - Utils.CROP_WIDTH) / 2;
				mMarginHeight = (params.getPreviewSize().height - Utils.CROP_HEIGHT) / 2;
			} catch (IOException e)
			{
				// If the preview display cannot be attached, the camera is released at once and
				// the field is cleared.
				mCamera.release();
				mCamera = null;
			}
		}
	
		/**
		 * Called when stopPreview removes the surface from its frame. The preview callback is
		 * cleared before stopPreview and release, so no frame arrives for a camera that has been
		 * freed.
		 */
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			Log.v("GG","destroy?");
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
			try
			{
				// Any failure while recycling the bitmap is ignored, so teardown still completes.
				mBitmap.recycle();
				mBitmap = null;
			}
			catch (Exception e)
			{

			}
		}
	
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		{

			// Only phones get the frame callback that feeds the cover image. On other devices the
			// SurfaceView itself shows the preview.
			if (isPhone(getActivity()))
			{
				mCamera.setPreviewCallback(mPreviewCallback);
			}
			// Starting the preview here, rather than in surfaceCreated, means it begins only after
			// the surface has its size.
			mCamera.startPreview();
		}
	}
	
	/**
	 * Crop offsets shared by the phone preview crop and the native picture callbacks. They are set
	 * each time a Preview surface is created.
	 */
	protected int			mMarginWidth = 0;
	protected int			mMarginHeight = 0;
	private int			mViewModeCoverHeight = 0;
	/**
	 * Mirrors the PaintLayout pen state. isPenMode and isEnableKey read it to block layout
	 * changes, long-press dialogs and keys while drawing.
	 */
	private boolean		mIsPenMode = false;
	
	/**
	 * Passed to PaintLayout.initView. Entering pen mode disables the three layout buttons, and
	 * leaving it enables them again. Buttons missing from the layout are skipped.
	 */
	private PaintLayout.PenModeChangedListener	mPenModeChangedListener = new PaintLayout.PenModeChangedListener() 
	{
		@Override
		public void onPenModeChanged(boolean isPenMode) 
		{
			mIsPenMode = isPenMode;
			if(isPenMode)
			{
				for(int resId : new int[] { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4})
				{
					View child = findViewById(resId);
					if(child != null)
					{
						child.setEnabled(false);
					}
				}
				
			}
			else
			{
				for(int resId : new int[] { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4})
				{
					View child = findViewById(resId);
					if(child != null)
					{
						child.setEnabled(true);
					}
				}
				
			}
			
		}
	};
	protected Preview getPreview()
	{
		return mPreview;
	}
	
	/**
	 * Handles four kinds of tap: the measurement-item chooser, the cells, preview cancel and save.
	 */
	public void onClick(View v)
	{
		Log.e(TAG, "onClick:" + v.getId());
		int id = v.getId();
		
		Bitmap captureBitmap = null;
		Bitmap bitmap = null;
		Canvas c = null;
		
		switch (v.getId())
		{
			// Lists mRunningItems as a dialog. The chosen label is written into btn_viewer_led,
			// and that text is what getLED, isHairLoss, getOrgFileName and the key cycling later
			// read.
			case R.id.btn_viewer_led:
				String[] array = new String[mRunningItems.size()];
				for(int i = 0; i < mRunningItems.size(); i++)
				{
					array[i] = getString( mRunningItems.get(i) );
				}
				AramDialog.getInstance().showDialog(new AlertDialog.Builder(this).setItems(array,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
							String str = (String) ((AlertDialog)dialog).getListView().getAdapter().getItem(which);
							tv.setText(str);
						}
					}).create());
				break;

			// All seven cell ids fall through to one shared capture path.
			case R.id.view_4_1:
				
			case R.id.view_4_2:
				
			case R.id.view_4_3:
				
			case R.id.view_4_4:
				
			case R.id.view_1:
				
			case R.id.view_2_1:
				
			case R.id.view_2_2:
				
				// Taps are ignored while a camera resolution change is pending.
				if(Utils.isNowWaitingCamResolution())
				{
					return;
				}
				
				// Without a WIFI or USB link a tap only sends a ping and marks the request, so
				// onConnection can start the preview later. If a ping is already running, the
				// disconnect dialog is shown instead. Either way nothing else happens for this
				// tap.
				if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI &&
					ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB)
				{
					if (!CameraData.getInstance().isPingProcessRunning())
					{
						LiteCamera cameraInstance = CameraData.getInstance().getCameraInstance();
						if (cameraInstance != null)
						{
							cameraInstance.makeCameraPing();
						}
						isCameraPreviewRequest = true;
					}
					else
					{
						Utils.showDisconnectDialog(ViewActivity.this);
					}
					break;
				}
				// The tag on the cell's shot image holds the path of the file shown in that cell.
				// It is null or empty for a cell with no photo.
				View shotView = findViewById(v.getId()).findViewById(getShotResId());
				String name = (String) shotView.getTag();
	
				// With a preview showing, a tap takes the picture. For the hair-loss label this is
				// the native camera's takePicture; otherwise the remote camera's takeShot. Both
				// results end up in onShot.
				if (CameraData.getInstance().isPreviewVisible())
				{
					TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
	
					String ledStr = tv.getText().toString();
	
					if (isHairLoss(ledStr))
					{
						try
						{
							mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
								public void onPictureTaken(byte[] data, Camera camera)
								{
									data = Utils.getNativeCameraMirror( getActivity(), data, getCameraIndex(),  mMarginWidth, mMarginHeight);
									onShot(data);
								}
							});
						}
						catch (RuntimeException e)
						{
							Log.e(TAG, e.toString(), e);
						}
					}
					else
					{
						CameraData.getInstance().getCameraInstance().takeShot(true);
					}
				}
				else
				{
					// With no preview, a tap starts one only on an empty cell. A filled cell is
					// retaken through its long-press menu.
					if (TextUtils.isEmpty(name))
					{
						startPreview(null);
					}
				}
				break;
			case R.id.preview_cancel_button:
				stopPreview(false);
				break;
			case R.id.save:
				// Nothing is saved until the paint layout can give back a capture bitmap.
				captureBitmap = ((PaintLayout) findViewById(R.id.paint_layout)).getCaptureBitmap();
				if (captureBitmap == null)
				{
					return;
				}
	
				// The layout on screen is always the single child of the cover, as set up by
				// onWindowFocusChanged and onViewChangeClick.
				View view = mViewModesCover.getChildAt(0);
				
				
				if (view == mView1)
				{
					name = (String) mView1.findViewById(getShotResId()).getTag();
					// Each cell is 640x480 on the canvas. A one-view canvas is 640x480, the
					// default two-view is 1280x480 and a four-view is 1280x960, matching the
					// 640*x, 480*y offsets in drawToCanvasIfNotNull.
					bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.RGB_565);
					c = new Canvas(bitmap);
					
					saveView1( c, name );
				}
				else if (view == mView2)
				{
					String name1 = (String) mView2.findViewById(R.id.view_2_1).findViewById(getShotResId()).getTag();
					String name2 = (String) mView2.findViewById(R.id.view_2_2).findViewById(getShotResId()).getTag();
					bitmap = createView2Bitmap();
					c = new Canvas(bitmap);
					
					saveView2( c, name1, name2 );
				}
				
				else if (view == mView4)
				{
					String name1 = (String) mView4.findViewById(R.id.view_4_1).findViewById(getShotResId()).getTag();
					String name2 = (String) mView4.findViewById(R.id.view_4_2).findViewById(getShotResId()).getTag();
					String name3 = (String) mView4.findViewById(R.id.view_4_3).findViewById(getShotResId()).getTag();
					String name4 = (String) mView4.findViewById(R.id.view_4_4).findViewById(getShotResId()).getTag();
					bitmap = Bitmap.createBitmap(1280, 960, Bitmap.Config.RGB_565);
					c = new Canvas(bitmap);
					
					saveView4( c, name1, name2, name3, name4 );
				}
				
				// The paint overlay is scaled to the whole canvas and drawn last, so strokes sit
				// on top of every photo. drawToCanvasIfNotNull recycles the scaled copy
				// afterwards.
				drawToCanvasIfNotNull(c, Bitmap.createScaledBitmap(captureBitmap, c.getWidth(), c.getHeight(), false), 0, 0);
				
				try
				{
					// The composite goes to the running type's Snapshot folder, using the
					// Split-style name built by getCaptureDefaultFileName.
					File parentFolder = getViewParentFolder(true);
					String fileName = getCaptureDefaultFileName();
					
					File snapshotFile = new File(parentFolder, fileName);
					FileOutputStream fo = new FileOutputStream(snapshotFile);
					try
					{
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
						fo.flush();
					}
					finally
					{
						fo.close();
					}
					// After writing, the bitmap is freed and the file is handed to the media
					// scanner. A notification that opens the image is then posted.
					bitmap.recycle();
					MediaScannerConnection.scanFile(this, new String[] { snapshotFile.getPath() },
							new String[] { "image/jpeg" }, null);
	
					setNotification(snapshotFile.toString() + " " + getString(R.string.SaveComplete), snapshotFile.toString());
				} catch (Exception e)
				{
					// A failed save is only printed to the stack trace; the user gets no message.
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * Overridable size for the two-view composite. The default puts the two 640x480 cells side by
	 * side.
	 */
	protected Bitmap createView2Bitmap()
	{
		return Bitmap.createBitmap(640 * 2, 480, Bitmap.Config.RGB_565);
	}

	/**
	 * A missing or undecodable file yields null, which drawToCanvasIfNotNull replaces with the
	 * default image. An empty cell still gets a placeholder in the composite.
	 */
	protected void saveView1( Canvas c, String name )
	{
		Bitmap b = Utils.decodeFile(name);
		drawToCanvasIfNotNull(c, b, 0, 0);
	}
	
	/**
	 * The second file goes at cell offset (1,0), so it is drawn 640 pixels to the right of the
	 * first.
	 */
	protected void saveView2( Canvas c, String name1, String name2 )
	{
		Bitmap b = Utils.decodeFile(name1);
		drawToCanvasIfNotNull(c, b, 0, 0);
		
		b = Utils.decodeFile(name2);
		drawToCanvasIfNotNull(c, b, 1, 0);
	}
	
	/**
	 * Cells go in reading order: (0,0) top-left, (1,0) top-right, (0,1) bottom-left and (1,1)
	 * bottom-right.
	 */
	protected void saveView4( Canvas c, String name1, String name2, String name3, String name4 )
	{
		Bitmap b = Utils.decodeFile(name1);
		drawToCanvasIfNotNull(c, b, 0, 0);

		b = Utils.decodeFile(name2);
		drawToCanvasIfNotNull(c, b, 1, 0);

		b = Utils.decodeFile(name3);
		drawToCanvasIfNotNull(c, b, 0, 1);

		b = Utils.decodeFile(name4);
		drawToCanvasIfNotNull(c, b, 1, 1);
	}
	
	/**
	 * Builds the name as a running-type prefix, then the layout digit, then a timestamp. Running
	 * type 1 in the two-view gives HAIRVIEW_II_Split2_ followed by yyyyMMdd_HHmmss and .jpg. An
	 * unknown type leaves the prefix empty.
	 */
	private String getCaptureDefaultFileName()
	{
		View view = mViewModesCover.getChildAt(0);
		StringBuilder builder = new StringBuilder();
		switch (ConnectActivity.getRunningType(this))
		{
			case 0:
				builder.append("SKINVIEW_Split");
				break;
			case 1:
				builder.append("HAIRVIEW_II_Split");
				break;
			case 2:
				builder.append("HAIRVIEW_III_Split");
				break;
		}
		if (view == mView1)
		{
			builder.append(1);
		}
		else if (view == mView2)
		{
			builder.append(2);
		} 
		else if (view == mView4)
		{
			builder.append(4);
		}
		builder.append("_").append(new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis())))
			.append(".jpg");

		return builder.toString();
	}
	

	/**
	 * While a resolution change is pending, every touch is reported as handled and none reaches
	 * the views.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		if ( Utils.isNowWaitingCamResolution())
		{
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * Uses the fixed notification id 500, so each save replaces the previous notice.
	 * FLAG_UPDATE_CURRENT makes the reused pending intent point at the newest file.
	 */
	private void setNotification(String msg, String name)
	{
		Intent mNotificationIntent = new Intent(Intent.ACTION_VIEW);
		mNotificationIntent.setDataAndType(Uri.fromFile(new File(name)), "image/jpeg");
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, mNotificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationManager mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(
				NOTIFICATION_SERVICE);
		android.app.Notification notification = new NotificationCompat.Builder(this)
				.setContentTitle(getString(R.string.SaveComplete)).setContentText(msg).setSmallIcon(R.drawable.icon)
				.setAutoCancel(true).setContentIntent(pendingIntent).setOnlyAlertOnce(true)
				.setOngoing(false).setTicker(msg).build();

		mNotificationManager.notify(500, notification);
	}

	/**
	 * Draws a bitmap into cell (x,y) at pixel offset (640*x, 480*y). A null bitmap becomes the
	 * default image scaled to 640x480. The drawn bitmap is recycled here, so callers must not use
	 * it again.
	 */
	protected void drawToCanvasIfNotNull(Canvas c, Bitmap b, int x, int y)
	{
		if (b == null)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			b = Utils.decodeResource(getResources(), R.drawable.default_img, opts);
			b = Bitmap.createScaledBitmap(b, 640, 480, false);
		}
		if (b != null)
		{
			c.drawBitmap(b, 640 * x, 480 * y, null);
			try
			{
				b.recycle();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Swaps the layout in the cover for the one matching the pressed button. Pressing the button
	 * of the layout already shown returns early, so the selection and cell contents stay as they
	 * are. Otherwise the selection moves to that button and initView refills the new layout's
	 * cells.
	 */
	public void onViewChangeClick(View v)
	{
		View view1 = mViewModesCover.getChildAt(0);

		View view2 = null;

		switch (v.getId())
		{
			case R.id.btn_viewer_1:
				view2 = mView1;
				break;
			case R.id.btn_viewer_2:
				view2 = mView2;
				break;
			case R.id.btn_viewer_4:
				view2 = mView4;
				break;
		}
		
		if (view1 != view2)
		{
			mViewModesCover.removeAllViews();
			mViewModesCover.addView(view2);
		}
		else
		{
			return;
		}

		int[] ids = { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
		for (int id : ids)
		{
			View view = findViewById(id);
			if (view != null)
			{
				view.setSelected(false);
			}
		}
		v.setSelected(true);

		initView(view2);
	}

	/**
	 * The path is stored as the view's tag, which save, getCurrentMjpegView and the long-press
	 * menu read back. The photo is shown as the background drawable, with the image drawable
	 * cleared and the padding removed.
	 */
	private void decodeFileAndTag(ImageView view, String name)
	{
		Log.v("VV","view : " + view + ", name : " + name);
		view.setTag(name);
		view.setPadding(0, 0, 0, 0);
		view.setBackgroundDrawable(new BitmapDrawable(name));
		view.setImageDrawable(null);
	}
	
	protected PaintLayout getPaintLayout()
	{
		return (PaintLayout) findViewById(R.id.paint_layout);
	}
	
	protected View getPaintParentLayout()
	{
		return getPaintLayout();
	}
	
	/**
	 * The one-view shows only the newest file. The two- and four-views show the newest two or
	 * four. The paint layout is attached only once at least one photo exists, and onPostInitView
	 * runs last as a hook for subclasses.
	 */
	protected void initView(View view)
	{
		
		PaintLayout mPaintLayout = getPaintLayout();
		if (view == mView1)
		{
			if (mTakenFiles.size() > 0)
			{
				ImageView previewImg = (ImageView) mView1.findViewById(getShotResId());
				decodeFileAndTag(previewImg, mTakenFiles.get(mTakenFiles.size() - 1));
			}
		} 
		else if (view == mView2)
		{
			decodeByIndex(mView2, 2);
		} 
		else if (view == mView4)
		{
			decodeByIndex(mView4, 4);
		}
		
		if (mTakenFiles.size() > 0)
			mPaintLayout.initView(view, mPenModeChangedListener);
		
		onPostInitView(view);
	}
	
	protected void onPostInitView(View view)
	{
		
	}
	
	/**
	 * Walks back over the newest size entries and puts file i into cell i % size + 1, so a file
	 * always lands in the same cell. With five files and size 4, i runs 4,3,2,1 into cells
	 * 1,4,3,2. With one file and size 2, only i=0 is used, and it goes to cell 1.
	 */
	private void decodeByIndex(View view, int size)
	{
		int startIndex = mTakenFiles.size();
		for (int i = startIndex - 1; i > startIndex - (size + 1); i--)
		{
			if (i >= 0)
			{

				String idString = "view_" + size + "_" + (i % size + 1);
				int id = getResources().getIdentifier(idString, "id", getPackageName());
				Log.v("VV","idString, id, getPackageName() : " + idString + "id" + getPackageName());
				ImageView imgView1 = (ImageView) view.findViewById(id).findViewById(getShotResId());
				decodeFileAndTag(imgView1, mTakenFiles.get(i));
			}
		}
	}
	
	/**
	 * A back press first goes to the sliding menu. Failing that, it cancels a visible preview, or
	 * else acts like pressing the home menu item, including its confirmation.
	 */
	@Override
	public void onBackPressed() 
	{
		if (backUsedFromSlidingMenu())
			return;
		
		if (CameraData.getInstance().isPreviewVisible())
		{
			stopPreview(false);
		}
		else
		{
			ViewActivity.this.onMainMenuClick(getMainMenuView().findViewById(R.id.main_menu_home));
		}
	}
	
	/**
	 * With no photos taken, any menu item goes straight through. With photos, the view item does
	 * nothing, the video item goes through, and anything else first shows the ViewExitMessage
	 * dialog; only its Yes button calls the parent handler.
	 */
	public void onMainMenuClick(final View v) 
	{
		if (mTakenFiles.size() == 0)
		{
			super.onMainMenuClick(v);
		}
		else if (v.getId() == R.id.main_menu_view)
		{
			
		}
		else if (v.getId() == R.id.main_menu_video)
		{
			super.onMainMenuClick(v);
		}
		else
		{
			AlertDialog dialog = new AlertDialog.Builder(
				ViewActivity.this).setMessage(
				(int) R.string.ViewExitMessage).setPositiveButton(
				(int) R.string.Yes, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog,
										int whichButton)
					{
						ViewActivity.super.onMainMenuClick(v);
					}
				}).setNegativeButton((int) R.string.No, null).create();
			AramDialog.getInstance().showDialog(dialog);
		}
	}
	
	/**
	 * On every view created through this factory hook, the remote controller panel is made visible
	 * if it is present.
	 */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs)
	{
		View rv = super.onCreateView(name, context, attrs);
		
		View rc = findViewById(R.id.remote_controller);
		if (rc != null)
			rc.setVisibility(View.VISIBLE);

		return rv;
	}
	
	/**
	 * Sets the first LED label from the running type: HairLossStatus for types 1 and 2, and Pore
	 * otherwise. Each is the first entry initRunningItems adds for that type, so key cycling
	 * starts from the head of the list.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		
		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		int type = ConnectActivity.getRunningType(this);
		switch (type)
		{
			case 1:
			case 2:
				tv.setText(R.string.HairLossStatus);
				break;
			default:
				tv.setText(R.string.Pore);
				break;
		}

		// The temp folder is created and, when listeners are in use, emptied of its direct files
		// each time the screen is created.
		File f = new File(Define.TEMP_DIR);
		mkdirs(f, true);
		
		if (isSetListener())
		{
			// 지우기.
			Log.v("USER", "delete? isSetListener() : " + isSetListener());
			
			File[] files = f.listFiles();
			if (files != null)
			{
				for (File file : files)
				{
					file.delete();
				}
			}
		}
		
		initRunningItems();
		
		if ( !isPhone() )
		{
			decodeMainIcon();
		}
		
		// The key listener is registered here and removed in onDestroy. getKeyListener caches one
		// instance, so both calls use the same object.
		if (isSetListener())
		{
			setKeyListener(true);
		}
		
		// The remote mode button is shown disabled on this screen. This matches onKey, which
		// ignores the mode key.
		ImageView modeBtn = (ImageView) findViewById(R.id.remote_btn_mode);
		if (modeBtn != null)
		{
			modeBtn.setEnabled(false);
			modeBtn.setImageResource(R.drawable.btn_mode_disabled);
		}
	}
	
	/**
	 * Tablet-only hook (see the isPhone check in onCreate) that marks the view item of the main
	 * menu as selected.
	 */
	protected void decodeMainIcon()
	{
		
		View mainMenu = findViewById(R.id.main_menu_view);
		if (mainMenu != null)
			mainMenu.setSelected(true);
	}
	
	/**
	 * Fills mRunningItems once per creation. The default (skin) list adds Hemoglobin only when
	 * getSubVendor differs from the one value tested below.
	 */
	protected void initRunningItems()
	{
		switch (ConnectActivity.getRunningType(this))
		{
			case 1:
				mRunningItems.add(R.string.HairLossStatus);	// 탈모
				mRunningItems.add(R.string.ScalpStatus);		// 두피진단
				mRunningItems.add(R.string.HairDensity);		// 모밀도
				mRunningItems.add(R.string.KeratinOfScalp);		// 모근각질
				mRunningItems.add(R.string.ExposureOfScalp);	// 모근노출도
				mRunningItems.add(R.string.HairThickness);		// 모굵기
				mRunningItems.add(R.string.HairPoreStatus);		// 모공상태
				break;
			case 2:
				mRunningItems.add(R.string.HairLossStatus);		// 탈모
				mRunningItems.add(R.string.HairPoreStatus);		// 모공상태
				mRunningItems.add(R.string.HairThickness);		// 모굵기
				mRunningItems.add(R.string.CuticleStatus);		// 모표피 손상도
				break;
			default:
				
				mRunningItems.add(R.string.Pore);
				mRunningItems.add(R.string.Melanin);
				mRunningItems.add(R.string.Wrinkle);
				mRunningItems.add(R.string.Trouble);
				if (!getSubVendor().equals("China"))
				{
					mRunningItems.add(R.string.Hemoglobin);
				}
				break;
		}
	}
	
	/**
	 * The cover and the three layouts are built lazily on the first window focus. They stay null
	 * until then, and mView4 stays null on phones.
	 */
	private RelativeLayout	mViewModesCover		= null;
	private View			mView1				= null;
	private View			mView2				= null;
	private View			mView4				= null;

	/**
	 * Per-cell long-press menu offering Retake, Zoom and Cancel. It only appears when the cell
	 * holds a photo, no preview is visible and pen mode is off. It returns true only when the
	 * dialog is shown.
	 */
	private class MyOnLongClickListener implements View.OnLongClickListener
	{
		private View	mOwner	= null;

		public MyOnLongClickListener(View view)
		{
			mOwner = view;
		}

		public boolean onLongClick(View v)
		{
			if (CameraData.getInstance().isPreviewVisible())
			{
				return false;
			}
			
			if ( isPenMode() )
			{
				return false;
			}
			
			String path = (String) mOwner.findViewById(getShotResId()).getTag();
			if (path != null)
			{
				android.app.AlertDialog dialog = (new android.app.AlertDialog.Builder(ViewActivity.this))
						.setItems(new String[] { getString(R.string.Retake), getString(R.string.Zoom), getString(R.string.Cancel)}, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface arg0, int which)
					{
						if(Utils.isNowWaitingCamResolution())
						{
							return;
						}
						
						// Same connection gate as a cell tap: without WIFI or USB, picking an item
						// only pings or warns.
						if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI &&
							ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB)
						{
							if (!CameraData.getInstance().isPingProcessRunning())
							{
								LiteCamera c = CameraData.getInstance().getCameraInstance();
								if (c != null)
								{
									c.makeCameraPing();
								}
								isCameraPreviewRequest = true;
							}
							else
							{
								Utils.showDisconnectDialog(ViewActivity.this);
							}
							return;
						}
						// The tag is read again at click time, so the path reflects the cell's
						// contents when the item is picked, not when the menu opened.
						String name = (String) mOwner.findViewById(getShotResId()).getTag();
						switch (which)
						{
							// Retake passes the existing path to startPreview. That lets mIndex
							// and getCurrentMjpegView find the file's slot and cell, so onShot
							// replaces it in place. Zoom opens the file in ZoomImageActivity.
							// Cancel only closes the dialog.
							case 0://재촬영
								startPreview(name);
								break;
							case 1://확대 보기
								startActivity(new Intent(ViewActivity.this, ZoomImageActivity.class)
										.putExtra("FILE_NAME", name));
								break;
						}
					}
				}).setCancelable(true).create();
				AramDialog.getInstance().showDialog(dialog);
				return true;
			}
			return false;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Runs once, guarded by the null cover, because the base layout's height is only known
		// after the first layout pass. The CustomerListActivity subclass skips it. Cover width is
		// ceil(height / 0.75); a height of 600 gives 800, a 4:3 box.
		if ( !(this instanceof CustomerListActivity) && hasFocus && mViewModesCover == null)
		{
			ViewGroup group = (ViewGroup) findViewById(R.id.layout_base);
			
			mViewModesCover = new RelativeLayout(this);
			int coverWidth = (int)Math.ceil(group.getHeight() / 0.75);
			android.view.ViewGroup.LayoutParams param = new android.view.ViewGroup.LayoutParams(coverWidth, group.getHeight());
			mViewModesCover.setLayoutParams(param);
			group.addView(mViewModesCover);
			// The one-view fills the cover. Its single cell gets a long-press menu bound to that
			// cell.
			mView1 = getLayoutInflater().inflate(R.layout.view_mode_1, null);
			android.view.ViewGroup.LayoutParams param2 = new android.view.ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					group.getHeight());
			mView1.setLayoutParams(param2);
			mView1.findViewById(R.id.view_1).setOnLongClickListener(
					new MyOnLongClickListener(mView1.findViewById(R.id.view_1)));

			mView2 = getLayoutInflater().inflate(R.layout.view_mode_2, null);
			// The two-view is half the height: with cover width 4h/3, each cell is 2h/3 wide and
			// keeps 4:3 at h/2. The four-view is built only when not on a phone.
			RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					group.getHeight() / 2);
			param3.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			mView2.setLayoutParams(param3);
			mView2.findViewById(R.id.view_2_1).setOnLongClickListener(
					new MyOnLongClickListener(mView2.findViewById(R.id.view_2_1)));
			mView2.findViewById(R.id.view_2_2).setOnLongClickListener(
					new MyOnLongClickListener(mView2.findViewById(R.id.view_2_2)));

			
			// The four-view is only built on non-phone devices; on phones mView4 stays null.
			if (!isPhone())
			{
				mView4 = getLayoutInflater().inflate(R.layout.view_mode_4, null);
				android.view.ViewGroup.LayoutParams param6 = new android.view.ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, group.getHeight());
				mView4.setLayoutParams(param6);
				mView4.findViewById(R.id.view_4_1).setOnLongClickListener(
						new MyOnLongClickListener(mView4.findViewById(R.id.view_4_1)));
				mView4.findViewById(R.id.view_4_2).setOnLongClickListener(
						new MyOnLongClickListener(mView4.findViewById(R.id.view_4_2)));
				mView4.findViewById(R.id.view_4_3).setOnLongClickListener(
						new MyOnLongClickListener(mView4.findViewById(R.id.view_4_3)));
				mView4.findViewById(R.id.view_4_4).setOnLongClickListener(
						new MyOnLongClickListener(mView4.findViewById(R.id.view_4_4)));
			}

			// The one-view is the starting layout, and its button is marked selected to match.
			View btn = findViewById(R.id.btn_viewer_1);
			btn.setSelected(true);
			mViewModesCover.addView(mView1);
		}
	}
	
	protected View getView1()
	{
		return mView1;
	}
	
	protected View getView2()
	{
		return mView2;
	}

	/**
	 * A new camera listener is installed on every resume, so CameraData callbacks reach this
	 * activity after it returns to the foreground.
	 */
	public void onResume()
	{
		super.onResume();
		if (isSetListener())
		{
			setListener();
		}
	}

	/**
	 * Unregisters the cached key listener so CameraData stops sending keys to a destroyed
	 * activity.
	 */
	protected void onDestroy()
	{
		super.onDestroy();
		if (isSetListener())
		{
			setKeyListener(false);
		}
	}
	
	/**
	 * Does nothing when getKeyListener returns null, which subclasses can arrange by overriding
	 * it.
	 */
	public void setKeyListener(boolean enable)
	{
		KeyListener listener = getKeyListener();
		if (listener == null)
		{
			return;
		}
		if (enable)
		{
			CameraData.getInstance().setKeyListener(listener);
		}
		else
		{
			CameraData.getInstance().removeKeyListener(listener);
		}
	}
	
	protected boolean isPenMode()
	{
		return mIsPenMode;
	}

	/**
	 * Gives the item before the current one, wrapping around. With items [A,B,C], the one before A
	 * is C. currResId has to be in the list.
	 */
	protected int getPrevStringResource(int currResId)
	{
		int pos = mRunningItems.indexOf( currResId );
		if (pos == 0)
		{
			return mRunningItems.get( mRunningItems.size() - 1 );
		}
		return mRunningItems.get( pos - 1);
	}

	/**
	 * Gives the item after the current one, wrapping around. With items [A,B,C], the one after C
	 * is A.
	 */
	protected int getNextStringResource(int currResId)
	{
		int pos = mRunningItems.indexOf( currResId);
		Log.v("LP","pos : " + pos + ", mRunningItems.size() : " + mRunningItems.size());
		if (pos == mRunningItems.size() - 1)
		{
			return mRunningItems.get(0);
		}
		return mRunningItems.get( pos + 1 );
	}
	
	protected boolean isEnableKey()
	{
		return !isPenMode();
	}

	protected KeyListener mKeyListener = null;
	/**
	 * Builds the listener on first use and returns the same instance afterwards. Registration and
	 * removal therefore match.
	 */
	public KeyListener getKeyListener()
	{
		if (mKeyListener == null)
		{
			mKeyListener = new KeyListener()
			{
				public boolean onKey(KEY_ID keyID, KEY_STATE keyState)
				{
					
					Log.v("PA","onKey, keyId : " + keyID + ", state : " + keyState);
					
					// Every key is refused in pen mode or while a preview request is pending. The
					// mode key is always refused.
					if ( !isEnableKey() )
					{
						return false;
					}
					
					if (isPreviewReqBlock)
					{
						return false;
					}
					
					switch (keyID)
					{
						case KEY_ID_MENU_MODE:
							return false;
						case KEY_ID_MENU_CAMERA:
							return onCameraKey();
						case KEY_ID_MENU_UP:
						// Up and down play a click sound. With no preview they move the LED label
						// through mRunningItems; with a preview showing they cancel it.
						case KEY_ID_MENU_DOWN:
							
							SoundManager.playClick();
							if (!CameraData.getInstance().isPreviewVisible())
							{
								TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
								String ledStr = tv.getText().toString();

								int type = ConnectActivity.getRunningType(ViewActivity.this);
								
								int nextRunningResId = -1;
								Log.v("LP","start.. this : " + this + ", context : " + ViewActivity.this );
								Log.v("LP","mRunningItems.size() : " + mRunningItems.size());
								
								// Finds the item whose text equals the current label. Hair-loss
								// ids are compared through getHairLossConvertString, so subclasses
								// can change how they read. Down picks the next item and up the
								// previous one.
								for (int i = 0; i < mRunningItems.size(); i++)
								{
									int resId = mRunningItems.get(i);
									String str = null;
									if (isHairLoss(resId))
									{
										str = getHairLossConvertString(resId);
									}
									else
									{
										str = getString(resId);
									}
									
									Log.v("LP","led : " + ledStr + ", str : " + str);
									if (ledStr.equals(str) )
									{
										if (keyID == KEY_ID.KEY_ID_MENU_DOWN)
										{
											// Next
											nextRunningResId = getNextStringResource(resId);
										}
										else
										{
											// Prev
											nextRunningResId = getPrevStringResource(resId);
										}
										break;
									}
								}
								
								Log.v("LP","next : " + nextRunningResId + ", string : " + getString(nextRunningResId));
								tv.setText( nextRunningResId );
							}
							else
							{
								stopPreview(false);
							}
							return true;
					}
					return false;
				}
			};
		}
		return mKeyListener;
	}

	/**
	 * The camera-key path to capture. It refuses in pen mode, during a resolution wait, when
	 * isEnableShot is false, or without a link. Otherwise it shoots when a preview is visible and
	 * starts one when not. It returns true only in those last two cases.
	 */
	protected boolean onCameraKey()
	{
		View penModeBtn = findViewById(R.id.btn_penmode);

		if (penModeBtn != null && penModeBtn.isSelected())
		{
			return false;
		}
		if (Utils.isNowWaitingCamResolution())
		{
			return false;
		}
		
		if( !isEnableShot() )
		{
			return false;
		}
		
		if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI &&
			ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB)
		{
			if (!CameraData.getInstance().isPingProcessRunning())
			{
				LiteCamera c = CameraData.getInstance().getCameraInstance();
				if (c != null)
				{
					c.makeCameraPing();
				}
				isCameraPreviewRequest = true;
			}
			else
			{
				Utils.showDisconnectDialog(ViewActivity.this);
			}
			return false;
		}
		Log.v("PA", "CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
		if (CameraData.getInstance().isPreviewVisible())
		{
			TextView tv = (TextView) findViewById(R.id.btn_viewer_led);

			String ledStr = tv.getText().toString();

			if (isHairLoss(ledStr))
			{
				Log.v("PA", "call take");
				try
				{
					// Unlike a cell tap, this callback also empties and hides the native frame and
					// the switch button after the shot is handled.
					mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback()
					{
						public void onPictureTaken(byte[] data, Camera camera)
						{
							data = Utils.getNativeCameraMirror( getActivity(), data, getCameraIndex(), mMarginWidth, mMarginHeight);
							onShot(data);
							FrameLayout cameraImageBack = (FrameLayout) mJpegLayout.findViewById(R.id.camera_image_native);
							cameraImageBack.removeAllViews();
							cameraImageBack.setVisibility(View.GONE);
							mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
						}
					});
				}
				catch (RuntimeException e)
				{
					Log.e(TAG, e.toString(), e);
				}
			}
			else
			{
				CameraData.getInstance().getCameraInstance().takeShot(true);
			}
		}
		else
		{ 
			startPreview(null);
		}
		return true;
	}

	/**
	 * Forwards preview, ready, shot and failure callbacks to this activity's methods. Connection
	 * changes are handled inside runOnUiThread, since they touch views.
	 */
	public void setListener()
	{
		CameraListener mListener = new CameraListener()
		{
			public boolean onPreview(byte[] data)
			{
				return ViewActivity.this.onPreview(data);
			}

			public boolean onPreviewReady()
			{
				return ViewActivity.this.onPreviewReady();
			}

			public boolean onShot(byte[] data)
			{
				return ViewActivity.this.onShot(data);
			}

			public boolean onMessageReceived(String msg)
			{
				return false;
			}

			public boolean onConnection(CONNECTION_STATE isConnected)
			{
				// On disconnect, the preview is stopped only when the cancel button is visible,
				// which is the sign that a preview is running in the target cell.
				if (isConnected == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED)
				{
					if (mJpegLayout != null)
					{
						View view = mJpegLayout.findViewById(R.id.preview_cancel_button);
						if (view.getVisibility() == View.VISIBLE)
						{
							runOnUiThread(new Runnable()
							{
								public void run()
								{
									stopPreview(false);
								}
							});
						}
					}
				}
				else if (isConnected == CONNECTION_STATE.CONNECTION_STATE_WIFI)
				{			
					// Once WIFI connects, a capture asked for while offline turns into a preview
					// start, and the flag is cleared.
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(isCameraPreviewRequest)
							{
								startPreview(null);
								isCameraPreviewRequest = false;
							}
						}
					});
				}
				else if (isConnected == CONNECTION_STATE.CONNECTION_STATE_DISCONNECTED_BY_OTHER_DEVICE)
				{
					runOnUiThread(new Runnable()
					{
						public void run()
						{
							if(CameraData.getInstance().isPreviewVisible())
							{
								stopPreview(false);
							}
						}
					});
					
				}
				return false;
			}

			public boolean onPreviewFailed()
			{
				return ViewActivity.this.onPreviewFailed();
			}
		};
		CameraData.getInstance().setCameraListener(mListener);
	}
	
	/**
	 * Maps the current LED label to the integer code passed to CameraData.startPreview. Pore and
	 * Radiance share a code, as do ScalpStatus and HairDensity. Labels with no match, including
	 * HairLossStatus, give 0.
	 */
	protected int getLED()
	{
		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		
		Log.v("TH","tv.getText : " + tv.getText() + ", radiance : " + getString(R.string.Radiance));
		
		if (tv.getText().toString().equals(getResources().getString(R.string.Pore)))
		{
			return 2;
		}
		else if (tv.getText().toString().equals(getResources().getString(R.string.Melanin)))
		{
			return 4;
		}
		else if (tv.getText().toString().equals(getResources().getString(R.string.Radiance)))
		{
			return 2;
		}
		else if (tv.getText().toString().equals(getResources().getString(R.string.Trouble)))
		{
			return 7;
		}
		else if (tv.getText().toString().equals(getResources().getString(R.string.Wrinkle)))
		{
			return 6;
		}
		else if (tv.getText().toString().equals(getResources().getString(R.string.Hemoglobin)))
		{
			return 5;
		}
		else
		{
			int type = ConnectActivity.getRunningType(this);
			switch (type)
			{
				case 1:
					if (tv.getText().toString().equals(getResources().getString(R.string.ScalpStatus)))
					{
						return 10;
					}
					else if (tv.getText().toString().equals(getResources().getString(R.string.HairDensity)))
					{ // 모밀도
						return 10;
					}
					else if (tv.getText().toString().equals(getResources().getString(R.string.KeratinOfScalp)))
					{ // 모근각질
						return 11;
					}
					else if (tv.getText().toString().equals(getResources().getString(R.string.ExposureOfScalp)))
					{ // 모근노출도
						return 12;
					}
					else if (tv.getText().toString().equals(getResources().getString(R.string.HairThickness)))
					{ // 모근 굵기
						return 14;
					}
					else if (tv.getText().toString().equals(getResources().getString(R.string.HairPoreStatus)))
					{ // 모공상태
						return 13;
					}
					break;
				case 2:
					if (tv.getText().toString().equals(getResources().getString(R.string.HairThickness)))
					{
						return 16;
					}
					else if (tv.getText().toString().equals(getResources().getString(R.string.HairPoreStatus)))
					{
						return 15;
					}
					else if (tv.getText().toString().equals(getResources().getString(R.string.CuticleStatus)))
					{
						return 17;
					}
					break;
			}
		}
		return 0;
	}

	/**
	 * Picks the cell that will show the preview. With no name, it takes the first empty cell, or
	 * when all are full, cell takenSize % n + 1. That is the same cell decodeByIndex will give the
	 * next file: six files in the four-view select view_4_3. With a name, it takes the cell tagged
	 * with that path, defaulting to the first cell.
	 */
	protected RelativeLayout getCurrentMjpegView(String name)
	{
		View view = mViewModesCover.getChildAt(0);
		RelativeLayout jpegLayout = null;

		int takenSize = mTakenFiles.size();
		if (name == null)
		{
			if (view == mView1)
			{
				jpegLayout = (RelativeLayout) mView1;
			} 
			else if (view == mView2)
			{
				String n1 = (String) mView2.findViewById(R.id.view_2_1).findViewById(getShotResId()).getTag();
				String n2 = (String) mView2.findViewById(R.id.view_2_2).findViewById(getShotResId()).getTag();

				if (TextUtils.isEmpty(n1))
				{
					jpegLayout = (RelativeLayout) mView2.findViewById(R.id.view_2_1);
				}
				else if (TextUtils.isEmpty(n2))
				{
					jpegLayout = (RelativeLayout) mView2.findViewById(R.id.view_2_2);
				} 
				else
				{
					String str = "view_2_" + (takenSize % 2 + 1);
					jpegLayout = (RelativeLayout) mView2.findViewById(getResources().getIdentifier(str, "id", getPackageName()));
				}
			} 
			else if (view == mView4)
			{
				String n1 = (String) mView4.findViewById(R.id.view_4_1).findViewById(getShotResId()).getTag();
				String n2 = (String) mView4.findViewById(R.id.view_4_2).findViewById(getShotResId()).getTag();
				String n3 = (String) mView4.findViewById(R.id.view_4_3).findViewById(getShotResId()).getTag();
				String n4 = (String) mView4.findViewById(R.id.view_4_4).findViewById(getShotResId()).getTag();

				if (TextUtils.isEmpty(n1))
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_1);
				}
				else if (TextUtils.isEmpty(n2))
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_2);
				} 
				else if (TextUtils.isEmpty(n3))
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_3);
				} 
				else if (TextUtils.isEmpty(n4))
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_4);
				} 
				else
				{
					String str = "view_4_" + (takenSize % 4 + 1);
					jpegLayout = (RelativeLayout) mView4.findViewById(getResources().getIdentifier(str, "id", getPackageName()));
				}
			}
		} 
		else
		{
			if (view == mView1)
			{
				jpegLayout = (RelativeLayout) mView1;
			}
			else if (view == mView2)
			{
				String fileName2 = (String) mView2.findViewById(R.id.view_2_2).findViewById(getShotResId()).getTag();
				if (name.equals(fileName2))
				{
					jpegLayout = (RelativeLayout) mView2.findViewById(R.id.view_2_2);
				}
				else
				{
					jpegLayout = (RelativeLayout) mView2.findViewById(R.id.view_2_1);
				}
			}
			else if(view == mView4)
			{
				String fileName2 = (String) mView4.findViewById(R.id.view_4_2).findViewById(getShotResId()).getTag();
				String fileName3 = (String) mView4.findViewById(R.id.view_4_3).findViewById(getShotResId()).getTag();
				String fileName4 = (String) mView4.findViewById(R.id.view_4_4).findViewById(getShotResId()).getTag();
				
				if (name.equals(fileName2))
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_2);
				}
				else if (name.equals(fileName3))
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_3);
				}
				else if (name.equals(fileName4))
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_4);
				}
				else
				{
					jpegLayout = (RelativeLayout) mView4.findViewById(R.id.view_4_1);
				}
			}
		}
		return jpegLayout;
	}
	
	/**
	 * True only for the HairLossStatus label. This is the test that sends capture to the device
	 * camera.
	 */
	protected boolean isHairLoss(String str)
	{
		return getString(R.string.HairLossStatus).equals(str);
	}
	
	/**
	 * Checks three other hair-loss string ids; HairLossStatus itself is not among them.
	 */
	protected boolean isHairLoss(int resId)
	{
		return ( resId == R.string.HairLoss || resId == R.string.HairLossFront || resId == R.string.HairLossTemporal );
	}
	
	/**
	 * Hook that subclasses can override. By default it returns the plain resource string.
	 */
	protected String getHairLossConvertString(int resId)
	{
		return getString( resId );
	}

	/**
	 * Position in mTakenFiles of the file being retaken, or -1 for a new shot. Set in startPreview
	 * and read in onShot.
	 */
	private int mIndex = 0;
	private RelativeLayout mJpegLayout = null;
	private Preview	mPreview	= null;
	private ImageView	mPreviewCover = null;
	/**
	 * Starts at the back camera's id. The switch button steps it through the device's cameras and
	 * wraps back.
	 */
	private int mCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
	protected void startPreview(String name)
	{
		// Blocks keys until the preview is ready or stopped. mIndex is -1 for a null or unknown
		// name, so onShot will append.
		isPreviewReqBlock = true;
		mIndex = mTakenFiles.indexOf(name);
		mJpegLayout = getCurrentMjpegView(name);
		
		// The hair-loss label uses the device camera inside the cell. On phones the surface is
		// 1x1, and a black cover image shows the cropped frames instead.
		if (isHairLoss( ((TextView) findViewById(R.id.btn_viewer_led)).getText().toString()))
		{
			FrameLayout cameraImageBack = (FrameLayout) mJpegLayout.findViewById(R.id.camera_image_native);
			cameraImageBack.setVisibility(View.VISIBLE);
			
			mPreview = new Preview(getActivity());
			
			if(isPhone(getActivity()))
			{
				android.widget.FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(1, 1);
				mPreview.setLayoutParams(params);
				
				mPreviewCover = new ImageView(getActivity());
				android.widget.FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				mPreviewCover.setLayoutParams(params2);
				mPreviewCover.setBackgroundColor(0xFF000000);
			}
			
			
			cameraImageBack.addView(mPreview);
			if (isPhone(getActivity()))
			{
				cameraImageBack.addView(mPreviewCover);
			}
			View btn = mJpegLayout.findViewById(R.id.preview_camera_switching);
			btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					// Steps to the next camera id, wrapping at the device's camera count. Because
					// stopPreview leaves the preview hidden, the following onCameraKey starts a
					// fresh preview with the new camera.
					mCameraIndex++;
					if (mCameraIndex >= Camera.getNumberOfCameras())
					{
						mCameraIndex = Camera.CameraInfo.CAMERA_FACING_BACK;
					}
					stopPreview(false);
					onCameraKey();
				}
			});
			
			btn.setVisibility(View.VISIBLE);
			// The device-camera path calls onPreviewReady directly. The remote path waits for the
			// listener's callback.
			onPreviewReady();
		}
		else
		{
			// Remote preview starts with the LED code. The progress timer's runnable stops the
			// preview, and onPreviewReady cancels that timer when the preview comes up.
			CameraData.getInstance().startPreview(getLED());
			Utils.startProgressTimer(this, new Runnable() {
				
				@Override
				public void run() {
					stopPreview(false);
				}
			});
		}
	}
	
	protected int getCameraIndex()
	{
		return mCameraIndex;
	}

	/**
	 * Draws each MJPEG frame into the target cell's camera_image when that view is an MjpegView.
	 * It always returns false.
	 */
	public boolean onPreview(byte[] data)
	{
		View preview = mJpegLayout.findViewById(R.id.camera_image);
		if (preview != null && preview instanceof MjpegView)
		{
			((MjpegView) preview).drawImage(data);
		}
		
		return false;
	}

	/**
	 * Unblocks keys and cancels the timer. While the preview shows, it disables painting, pen,
	 * remove, layout and LED controls and hides save; stopPreview and onShot turn them back on.
	 */
	public boolean onPreviewReady()
	{
		Log.i("TEST", "onPreviewReady");
		isPreviewReqBlock = false;
		
		Utils.stopProgressTimer(this);
		
		getPaintParentLayout().setEnabled(false);
		findViewById(R.id.btn_penmode).setEnabled(false);
		findViewById(R.id.btn_remove).setEnabled(false);
		
		mJpegLayout.findViewById(R.id.camera_image).setVisibility(View.VISIBLE);
		View preview_cancel_button = mJpegLayout.findViewById(R.id.preview_cancel_button);
		preview_cancel_button.setVisibility(View.VISIBLE);
		preview_cancel_button.setOnClickListener(this);
		PaintLayout layout = (PaintLayout) findViewById(R.id.paint_layout);
		
		layout.clearGesture();
		int[] ids = { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
		for (int id : ids)
		{
			View view = findViewById(id);
			if (view != null)
			{
				view.setEnabled(false);
			}
		}
		findViewById(R.id.btn_viewer_led).setEnabled(false);
		findViewById(R.id.save).setVisibility(View.GONE);
		CameraData.getInstance().startPreview();
		return true;
	}

	/**
	 * A failed preview is handled like a cancel.
	 */
	public boolean onPreviewFailed()
	{
		stopPreview(false);
		return true;
	}

	/**
	 * Used when the cell's camera_image is a WebView. A touch-up on it behaves like a cell tap,
	 * and the page shows the camera's stream in a full-size image. The loading cover is shown when
	 * a page starts and hidden when it finishes.
	 */
	public boolean onPreviewWebview()
	{
		Log.i("TEST", "onPreviewWebview");
		View preview = mJpegLayout.findViewById(R.id.camera_image);
		Log.v("CAM", "mJpegLayout : " + mJpegLayout + ", cameraImage : " + preview);
		if (preview != null && preview instanceof WebView)
		{
			final WebView wv = (WebView) preview;
			Log.v("CAM", "onPreviewWebview, wv : " + wv );
			wv.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						if (ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_WIFI &&
							ACamera.getConnectionState() != CONNECTION_STATE.CONNECTION_STATE_USB)
						{
							if (!CameraData.getInstance().isPingProcessRunning())
							{
								LiteCamera c = CameraData.getInstance().getCameraInstance();
								if (c != null)
								{
									c.makeCameraPing();
								}
								isCameraPreviewRequest = true;
							}
							else
							{
								Utils.showDisconnectDialog(ViewActivity.this);
							}
							return true;
						}
						
						View shotView = findViewById(mJpegLayout.getId()).findViewById(getShotResId());
						String name = (String) shotView.getTag();
			
						if (CameraData.getInstance().isPreviewVisible())
						{
							TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
			
							String ledStr = tv.getText().toString();
			
							if (isHairLoss(ledStr))
							{
								mPreview.getCamera().takePicture(null, null, new Camera.PictureCallback() {
									public void onPictureTaken(byte[] data, Camera camera)
									{
										data = Utils.getNativeCameraMirror( getActivity(), data, getCameraIndex(),  mMarginWidth, mMarginHeight);
										onShot(data);
										FrameLayout cameraImageBack = (FrameLayout) mJpegLayout.findViewById(R.id.camera_image_native);
										cameraImageBack.removeAllViews();
										cameraImageBack.setVisibility(View.GONE);
										mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
									}
								});
							}
							else
							{
								CameraData.getInstance().getCameraInstance().takeShot(true);
							}
						}
						else
						{
							if (TextUtils.isEmpty(name))
							{
								startPreview(null);
							}
						}
						
						return true;
					}
					return false;
				}
			});
			
			WebSettings settings= wv.getSettings();
			settings.setJavaScriptCanOpenWindowsAutomatically(true);
			settings.setJavaScriptEnabled(true);
			settings.setLoadsImagesAutomatically(true);
			settings.setLoadWithOverviewMode(true);
			wv.setWebViewClient(new WebViewClient()
			{
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
				{
					// Links are loaded inside this same WebView rather than handed to another app.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url)
				{
					Log.v("FF","onPageFinished");
					super.onPageFinished(view, url);
					mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.GONE);
				}
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon)
				{
					Log.v("FF","onPageStarted");
					super.onPageStarted(view, url, favicon);
					mJpegLayout.findViewById(R.id.camera_image_cover).setVisibility(View.VISIBLE);
					view.setVisibility( View.VISIBLE );
				}
				
			});
			Log.v("CAM","loaddata..");
			wv.loadDataWithBaseURL("https://" + LiteCamera.getAddress(getActivity()) + ":8080", "<html><head><title></title></head><body style=\"margin:0; padding:0\" bgcolor=\"#000000\"><img src=\"/?action=stream\"  width=\"100%\" height=\"100%\" /></html>", "text/html", "utf-8", null);

			CameraData.getInstance().startPreview();
		}
		return false;
	}

	/**
	 * Plays the shutter sound only for the hair-loss label, then stops both remote and on-screen
	 * previews. With non-null data it saves a 640x480 JPEG, updates mTakenFiles and redraws the
	 * current layout. With null data it only stops the preview.
	 */
	public boolean onShot(byte[] data)
	{
		if (isHairLoss(((TextView) findViewById(R.id.btn_viewer_led)).getText().toString()))
		{
			SoundManager.playShutter();
		}
		LiteCamera camera = CameraData.getInstance().getCameraInstance();
		if (camera != null)
		{
			camera.stopPreview();
		}
		
		stopPreview(true);

		if (data != null)
		{
			String fileName = getOrgFileName();
			Log.v("PA","fileName : " + fileName);

			try
			{
				FileOutputStream fo = new FileOutputStream(fileName);
				
				Bitmap bitmap;
				try
				{
					bitmap = DiagnosisBundle.get640480bitmap( Utils.decodeByteArray(data, 0, data.length) );
					
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fo);
					fo.flush();
				}
				finally
				{
					fo.close();
				}
				bitmap.recycle();
				MediaScannerConnection.scanFile(this, new String[] { new File(fileName).getPath() },
						new String[] { "image/jpeg" }, null);
				
				// A new shot is appended. A retake replaces its slot: retaking the second file
				// (mIndex 1) removes it and inserts the new path at 1, keeping the list size and
				// cell order.
				if (mIndex < 0)
				{
					mTakenFiles.add(fileName);
				}
				else
				{
					mTakenFiles.remove(mIndex);
					mTakenFiles.add(mIndex, fileName);
				}

				// Once there is at least one photo, save, painting, pen mode and remove are
				// enabled. Pen mode is reset to unselected.
				if (mTakenFiles.size() > 0)
				{
					findViewById(R.id.save).setVisibility(View.VISIBLE);
					getPaintParentLayout().setEnabled(true);
					findViewById(R.id.btn_penmode).setEnabled(true);
					findViewById(R.id.btn_penmode).setSelected(false);
					findViewById(R.id.btn_remove).setEnabled(true);
				}
			}
			catch (IOException e)
			{
				Log.e(TAG, e.toString(), e);
			}

			// Redraws the layout on screen so the new or replaced file appears in its cell.
			initView( mViewModesCover.getChildAt(0));
		}
		return false;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Stops a visible preview when the activity pauses, which also removes the device-camera
		// surface.
		if (CameraData.getInstance().isPreviewVisible())
		{
			stopPreview(false);
		}
	}

	/**
	 * Always unblocks keys and cancels the progress timer. The rest only runs while a preview is
	 * visible. For the hair-loss label, removing the surface triggers surfaceDestroyed, which
	 * releases the device camera. Otherwise the stream view is hidden and a WebView stops loading.
	 */
	public void stopPreview(boolean isShot)
	{
		isPreviewReqBlock = false;
		
		Utils.stopProgressTimer(this);
		Log.v("PA","stopPreview, isSHot : " + isShot + ", CameraData.getInstance().isPreviewVisible() : " + CameraData.getInstance().isPreviewVisible());
		if (!CameraData.getInstance().isPreviewVisible())
		{
			return;
		}
		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);

		String ledStr = tv.getText().toString();
		if (isHairLoss(ledStr))
		{
			FrameLayout cameraImageBack = (FrameLayout) mJpegLayout.findViewById(R.id.camera_image_native);
			cameraImageBack.removeAllViews();
			cameraImageBack.setVisibility(View.GONE);
			
			mJpegLayout.findViewById(R.id.preview_camera_switching).setVisibility(View.GONE);
		}
		else
		{
			View preview = mJpegLayout.findViewById(R.id.camera_image);
			if( preview != null )
			{
				preview.setVisibility( View.GONE );
				if( preview instanceof WebView )
				{
					WebView wv = (WebView) preview;
					wv.stopLoading();
					wv.loadUrl(null);
				}
			}
		}
		
		CameraData.getInstance().stopPreview();
		if (mJpegLayout != null)
		{
			View preview_cancel_button = mJpegLayout.findViewById(R.id.preview_cancel_button);
			preview_cancel_button.setOnClickListener(null);
			preview_cancel_button.setVisibility(View.GONE);
		}
		
		int[] ids = { R.id.btn_viewer_1, R.id.btn_viewer_2, R.id.btn_viewer_4 };
		for (int id : ids)
		{
			View view = findViewById(id);
			if (view != null)
			{
				view.setEnabled(true);
			}
		}
		findViewById(R.id.btn_viewer_led).setEnabled(true);
		// Painting, save, pen and remove come back only when there is a photo to work on.
		if (mTakenFiles.size() > 0)
		{
			getPaintParentLayout().setEnabled(true);
			findViewById(R.id.save).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_penmode).setEnabled(true);
			findViewById(R.id.btn_remove).setEnabled(true);
		}
		
	}

	/**
	 * Builds the folder Define.VIEW_TAKEN_FOLDER plus a running-type folder plus Snapshot/ or
	 * Images/, and creates it. Type 2 with isSnapshot true gives HAIR III/Snapshot/. An unknown
	 * type leaves out the type folder.
	 */
	protected File getViewParentFolder(boolean isSnapshot)
	{
		String fileName = "";

		switch (getRunningType(this))
		{
			case 0:
				fileName = "SKIN/";
				break;
			case 1:
				fileName = "HAIR II/";
				break;
			case 2:
				fileName = "HAIR III/";
				break;
		}
		if (isSnapshot)
			fileName += "Snapshot/";
		else
			fileName += "Images/";

		File f = new File(Define.VIEW_TAKEN_FOLDER + fileName);
		f.mkdirs();
		return f;
	}
	
	/**
	 * Maps the shown label, which comes from string resources, to a fixed token for the file name;
	 * a label with no match is used as it is. Running type 0 with Hemoglobin gives
	 * SKINVIEW_Sensitivity_VGA_ plus the timestamp and .jpg, in the SKIN/Images folder. An unknown
	 * type leaves the name empty.
	 */
	protected String getOrgFileName()
	{
		TextView tv = (TextView) findViewById(R.id.btn_viewer_led);
		
		String ledStr = tv.getText().toString();
		
		if (getString(R.string.Pore).equals(ledStr))
		{
			ledStr = "Pore";
		}
		else if (getString(R.string.Melanin).equals(ledStr))
		{
			ledStr = "Melanin";
		}
		else if (getString(R.string.Trouble).equals(ledStr))
		{
			ledStr = "Trouble";
		}
		else if (getString(R.string.HairThickness).equals(ledStr))
		{
			ledStr = "Thickness";
		}
		else if (getString(R.string.HairPoreStatus).equals(ledStr))
		{
			ledStr = "HairPore";
		}
		else if (getString(R.string.HairLossStatus).equals(ledStr))
		{
			ledStr = "HairLoss";
		}
		else if (getString(R.string.ScalpStatus).equals(ledStr))
		{
			ledStr = "ScalpStatus";
		}
		else if (getString(R.string.HairDensity).equals(ledStr))
		{
			ledStr = "HairDensity";
		}
		else if (getString(R.string.KeratinOfScalp).equals(ledStr))
		{
			ledStr = "KeratinOfScalp";
		}
		else if (getString(R.string.ExposureOfScalp).equals(ledStr))
		{
			ledStr = "ExposureOfScalp";
		}
		else if (getString(R.string.CuticleStatus).equals(ledStr))
		{
			ledStr = "Cuticle";
		}
		else if (getString(R.string.Wrinkle).equals(ledStr))
		{
			ledStr = "Wrinkle";
		}
		else if (getString(R.string.Hemoglobin).equals(ledStr))
		{
			ledStr = "Sensitivity";
		}

		String strDate = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date(System.currentTimeMillis()));
				
		String fileName = "";
		
		Log.v("KO","getRunningType(this) : " + getRunningType(this));
		
		switch (getRunningType(this))
		{
			case 1:
				fileName = String.format("HAIRVIEW_II_%s_%s_%s.jpg", ledStr, "VGA", strDate);
				break;
			case 0:
				fileName = String.format("SKINVIEW_%s_%s_%s.jpg", ledStr, "VGA", strDate);
				break;
			case 2:
				fileName = String.format("HAIRVIEW_III_%s_%s_%s.jpg", ledStr, "VGA", strDate);
				break;
		}
		File parentFolder = getViewParentFolder(false);
		
		File f = new File(parentFolder, fileName);
		return f.toString();
	}
	
	/**
	 * Layout resource for the screen. Subclasses can override it.
	 */
	protected int getLayoutId()
	{
		return R.layout.view_activity;
	}
	
	/**
	 * Id of the image view inside each cell that holds the photo and its path tag. Every cell
	 * lookup in this class goes through it.
	 */
	protected int getShotResId()
	{
		return R.id.shot_image;
	}
	
	/**
	 * Subclasses can return false to make onCameraKey refuse the camera key.
	 */
	protected boolean isEnableShot()
	{
		return true;
	}
	
	/**
	 * When false, onCreate skips emptying the temp folder and registering the key listener, and
	 * onResume and onDestroy skip the camera and key listeners.
	 */
	protected boolean isSetListener()
	{
		return true;
	}
}
