/*
 * Abstract TabDataSource base that owns one DataSetObservable, passes observer registration
 * straight to it, and turns the subclass's getCount into a change or invalidation notice.
 */
package app.kline2;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import widget.TabDataSource;

public abstract class BaseObservableAdapter implements TabDataSource
{
	public final DataSetObservable observable;

	public BaseObservableAdapter()
	{
		this.observable = new DataSetObservable();
	}

	/**
	 * A positive count sends a change. Zero sends an invalidation instead, so emptying the data
	 * tells observers the set is gone.
	 */
	public void notifyDataChanged()
	{
		if (getCount() > 0)
		{
			observable.notifyChanged();
		}
		else
		{
			observable.notifyInvalidated();
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		observable.unregisterObserver(observer);
	}
}
