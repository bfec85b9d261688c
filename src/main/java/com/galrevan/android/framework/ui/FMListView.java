/*
 * ListView whose rows come from a DataSource grouped into sections. Its own adapter flattens the
 * sections so that each one takes a header position followed by its rows. With zero sections,
 * section 0's rows are shown flat without headers. Taps are mapped back to index paths and passed
 * to the Delegate. Adding a header or footer detaches and reattaches the adapter.
 */
package com.galrevan.android.framework.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

public class FMListView extends ListView {

    public static interface DataSource {
        int numberOfRowsInSection(FMBaseAdapter adapter, int section);
        int numberOfSectionsInListView(FMBaseAdapter adapter);
        View getItemView(FMListView adapterView, View view, FMIndexPath indexPath);
        View getSectionView(FMListView adapterView, View view, int indexPathSection);
    }

    public static interface Delegate {
        void didSelectRowAtIndexPath(View sender, FMIndexPath indexPath);
    }

    public FMListView.Delegate delegate = null;
    public FMListView.DataSource dataSource = null;
	public FMListView(Context context) {
		super(context);
        // Field initializers run after super() returns, so adapter is already set here.
        this.setAdapter(adapter);
		init();
	}
	
	public FMListView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.setAdapter(adapter);
		init();
	}
	
	@Override
	public void addHeaderView(View v){
		// The adapter is removed before the header is added and set again afterwards, so headers
		// can be added after construction.
		if (this.getAdapter() != null ) {
			this.setAdapter(null);
		}
		
		super.addHeaderView(v);
        this.setAdapter(adapter);
	}

	@Override
	public void addFooterView(View v){
		if (this.getAdapter() != null ) {
			this.setAdapter(null);
		}

		super.addFooterView(v);
        this.setAdapter(adapter);
	}

	public FMListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
        this.setAdapter(adapter);
		init();
	}	
	
	private void init() {
		setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position counts the header views first; a tap on a header or a footer has no
				// index path.
				position = position - getHeaderViewsCount();
				if ( delegate == null || position < 0 || position >= adapter.getCount() ) { return; }					
				delegate.didSelectRowAtIndexPath(view, adapter.indexPathForPosition(position));
			}
		});		
	}

	/**
	 * The adapter is notified so the list recounts its positions with the new source.
	 */
	public void setDataSource(FMListView.DataSource dataSource) {
		this.dataSource = dataSource;
		adapter.notifyDataSetChanged();
	}
	
	public void reloadData() {
		adapter.notifyDataSetChanged();
	}
	
	public abstract class FMBaseAdapter extends BaseAdapter {
		public abstract FMIndexPath indexPathForPosition(int position);
	}
	public FMListView.FMBaseAdapter adapter = new FMListView.FMBaseAdapter() {
		private int _count = 0;
		// With section row counts [2,0,1], position 0 is header (0,-1), positions 1 and 2 are rows
		// (0,0) and (0,1), 3 is header (1,-1), 4 is header (2,-1) and 5 is row (2,0). Positions
		// past the end give null.
		public FMIndexPath indexPathForPosition(int position) {
			FMIndexPath ret = null;
			int sectionCount = dataSource.numberOfSectionsInListView(this);
			// With no sections, every position is a row of section 0, matching the count computed
			// in getCount.
			if( sectionCount == 0 ) {
				return FMIndexPath.instance(0, position);
			}
			for (int section=0; section<sectionCount; section++) {
				int rowCount = dataSource.numberOfRowsInSection(this, section);
				if ( position==0 ) {
					return FMIndexPath.instance(section, -1);
				} else if ( position!=0 && rowCount != 0 && position < rowCount+1 ){
					return FMIndexPath.instance(section, position-1);
				}
				// Skip this section's header and its rows before testing the next section.
				position=position - (rowCount+1);
			}
			return ret;
		}
		
		@Override
		public int getCount() {
			if (dataSource == null)
				return 0;
			
			// Zero sections means a flat list of section 0's rows without header positions.
			if ( dataSource.numberOfSectionsInListView(this) == 0 ) {
				_count = dataSource.numberOfRowsInSection(this, 0);
				return _count;
			}
			int count = 0;
			for (int section=0; section<dataSource.numberOfSectionsInListView(this); section++ ) {
				int rows = dataSource.numberOfRowsInSection(this, section);
				// Each section adds one header position plus its rows, so counts [2,0,1] give 6.
				count = count + 1 + rows;
			}
			_count = count;
			return _count;
		}
		
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
   	 	@Override
	    public View getView(int position, View convertView, ViewGroup parent) {
   	 		FMIndexPath indexPath = indexPathForPosition(position);
   	 		// A row of -1 marks a section header position, which the data source draws separately.
   	 		if ( indexPath.row < 0 ) {
   	 			return dataSource.getSectionView((FMListView)parent, convertView, indexPath.section);
   	 		}
   	 		else {
   	 			return dataSource.getItemView((FMListView)parent, convertView, indexPath);
   	 		}
	    }
	};

}
