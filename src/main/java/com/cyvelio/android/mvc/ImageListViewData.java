/*
 * Bridges a native image list view, identified by a view id, to the Android UI. The constructor
 * pulls the title, image count and start index from the engine through EngineCall and sizes a
 * per-index description cache. The static callbacks post to the UI thread and forward events to
 * the ImageListActivity registered for that view id in a shared static map; if no activity is
 * registered, the event is dropped. Instance methods wrap the native calls in EngineCall, and
 * getImage turns the returned bytes into a Bitmap.
 */
package com.cyvelio.android.mvc;

import android.content.Intent;
import android.graphics.Bitmap;

import com.cyvelio.android.engine.EngineCall;
import com.cyvelio.android.engine.Native;
import com.cyvelio.android.util.AppUtils;
import com.cyvelio.android.util.UIUtils;

import java.util.Arrays;
import java.util.HashMap;

public class ImageListViewData
{
	/**
	 * Shared by every instance and keyed by view id. It holds at most one activity per id, so
	 * registering again replaces the earlier one.
	 */
	private static HashMap<Long, ImageListActivity> imageListActivityHashMap = new HashMap<Long, ImageListActivity>();

	private long	m_viewId;
	private String	m_title;
	private int		m_nImagesCount;
	private int		m_nStartIndex;

	private String	m_descriptions[];

	public ImageListViewData(long viewId)
	{
		m_viewId = viewId;
		loadData();
	}

	public long getViewId()
	{
		return m_viewId;
	}

	public int getTotalItemsCount()
	{
		return m_nImagesCount;
	}

	public int getStartIndex()
	{
		return m_nStartIndex;
	}

	/**
	 * Only grows the description cache. Arrays.copyOf pads new slots with null, so going from 4 to
	 * 6 leaves indexes 4 and 5 to be fetched later. A smaller count keeps the longer array, which
	 * is why getImageDescription checks against m_nImagesCount rather than the array length.
	 */
	public void updateItemsCount(int nCount)
	{
		m_nImagesCount = nCount;
		if (nCount > m_descriptions.length)
			m_descriptions = Arrays.copyOf(m_descriptions, nCount);
	}

	/**
	 * Runs on the UI thread and starts ImageListActivity from the current top activity, passing
	 * both ids as intent extras.
	 */
	private static void createView(final long activityId, final long viewId)
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				Intent i = new Intent(Native.getTopActivity(), ImageListActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("gem.viewId", viewId);
				i.putExtra("gem.activityId", activityId);
				GenericViewsManager.getInstance().display(i);
			}
		});
	}

	public void registerImageListActivity(final ImageListActivity imageListActivity)
	{
		imageListActivityHashMap.put(m_viewId, imageListActivity);
	}

	/**
	 * Removes the entry for the id passed in, not for m_viewId.
	 */
	public void unregisterImageListActivity(long viewId)
	{
		imageListActivityHashMap.remove(viewId);
	}

	public ImageListActivity getView()
	{
		return imageListActivityHashMap.get(m_viewId);
	}

	private static void releaseImageListView(final long viewId)
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				ImageListActivity view = imageListActivityHashMap.get(viewId);
				// Skips activities that are already finishing, so finish is not called twice.
				if (view != null && !view.isFinishing()) view.finish();
			}
		});
	}

	private static void didReceiveImage(final long viewId, final int nIndex)
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				ImageListActivity view = imageListActivityHashMap.get(viewId);
				if (view != null) view.didReceiveImage(nIndex);
			}
		});
	}

	private static void didReceiveLastImage(final long viewId)
	{
		// The count is read on the calling thread before posting, so the UI receives the value as
		// it was when the event fired.
		final int nItemsCount = jniGetImagesCount(viewId);
		AppUtils.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				ImageListActivity view = imageListActivityHashMap.get(viewId);
				if (view != null) view.didReceiveLastImage(nItemsCount);
			}
		});
	}

	private static void didReachedLastImage(final long viewId)
	{
		final int nItemsCount = jniGetImagesCount(viewId);
		AppUtils.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				ImageListActivity view = imageListActivityHashMap.get(viewId);
				if (view != null) view.didReachedLastImage(nItemsCount);
			}
		});
	}

	private static void didReceiveImageDescription(final long viewId, final int nIndex)
	{
		AppUtils.runOnUIThread(new Runnable()
		{
			@Override
			public void run()
			{
				ImageListActivity view = imageListActivityHashMap.get(viewId);
				if (view != null) view.didReceiveImageDescription(nIndex);
			}
		});
	}

	private void loadData()
	{
		new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{
				m_title = jniGetTitle(m_viewId);
				m_nImagesCount = jniGetImagesCount(m_viewId);
				m_nStartIndex = jniGetStartIndex(m_viewId);
				return null;
			}
		}.execute();

		// These fields are read right after execute returns, which relies on EngineCall having
		// finished by then; getImage depends on the same behaviour. Every slot starts at null, so
		// each description is fetched lazily.
		if (m_nImagesCount > 0)
		{
			m_descriptions = new String[m_nImagesCount];
			for (int i = 0; i < m_nImagesCount; ++i)
				m_descriptions[i] = null;
		}
		else
		{
			m_descriptions = new String[0];
		}
	}

	/**
	 * Returns the title cached by the constructor. If that was null, it asks the engine on every
	 * call without storing the result.
	 */
	public String getTitle()
	{
		if (m_title != null)
			return m_title;

		return new EngineCall<String>()
		{
			@Override
			protected String callEngine()
			{
				return jniGetTitle(m_viewId);
			}
		}.execute();
	}

	public void setViewport(final int width, final int height)
	{
		new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{
				jniSetViewport(getViewId(), width, height);
				return null;
			}
		}.execute();
	}

	public void requestImage(final int index)
	{
		new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{
				jniRequestImage(getViewId(), index);
				return null;
			}
		}.execute();
	}

	public Bitmap getImage(final int index)
	{
		// Passed to native code, which fills in the width and height that createBitmap needs to
		// decode the bytes.
		final CachedViewData.TImageSize imageSize = new CachedViewData.TImageSize(0, 0);
		byte[] image = new EngineCall<byte[]>()
		{
			@Override
			protected byte[] callEngine()
			{
				return jniGetImage(getViewId(), index, imageSize);
			}
		}.execute();
		return UIUtils.createBitmap(image, imageSize.width, imageSize.height);
	}

	public String getImageDescription(final int index)
	{
		// An out-of-range index, including any index when the count is zero, yields null without
		// calling the engine.
		if (index < 0 || index >= m_nImagesCount)
			return null;

		if (m_descriptions[index] != null)
			return m_descriptions[index];

		String description = new EngineCall<String>()
		{
			@Override
			protected String callEngine()
			{
				return jniGetImageDescription(m_viewId, index);
			}
		}.execute();

		// A null result is not cached, so the next call asks the engine again.
		if (description != null)
			m_descriptions[index] = description;
		return description;
	}

	public void notifyCloseView()
	{
		new EngineCall<Void>()
		{
			@Override
			protected Void callEngine()
			{
				jniNotifyCloseView(getViewId());
				return null;
			}
		}.execute();
	}

	/**
	 * Each native entry point is static and addresses its view only by the view id argument.
	 */
	public static native void jniRequestImage(long viewId, int index);

	public static native byte[] jniGetImage(long viewId, int index, CachedViewData.TImageSize imageSize);

	public static native String jniGetImageDescription(long viewId, int index);

	public static native int jniGetImagesCount(long viewId);

	public static native int jniGetStartIndex(long viewId);

	public static native String jniGetTitle(long viewId);

	public static native void jniSetViewport(long viewId, int nWidth, int nHeight);

	public static native void jniNotifyCloseView(long viewId);
}
