/*
 * Shows cursor readings for the data lines of an XYGraphExt in a tree and registers itself as both
 * cursor and graph listener. The rows come from a list of CursorDetailModel groups, one per x-axis
 * title, and each group holds CursorDetailDataLineModel children for its visible data lines. The
 * viewer's input is that list, so each listener method changes the list and then calls refresh.
 * The columns follow the cursor count: the first cursor renames the value column, and a second
 * cursor adds its own column plus a difference column. Rows are only built while the graph has at
 * least one cursor.
 */
package com.jalsazo.graph.ui.component;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.graphDataLine.IDataLine;
import com.jalsazo.graph.listener.ICursorListener;
import com.jalsazo.graph.listener.IGraphListener;
import com.jalsazo.graph.model.CursorDetailDataLineModel;
import com.jalsazo.graph.model.CursorDetailModel;
import com.jalsazo.graph.model.ICursorDataModel;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

public class GraphDetailComposite implements ICursorListener, IGraphListener {
	TreeViewer graphCursorTreeViewer;   
	private XYGraphExt xyGraphExt;
	private List<CursorDetailModel> cursorModelList;
	
	private ViewerLabelProvider labelProvider;
	private TreeContentProvider treeContentProvider; 

	/**
	 * Maps each column of a row to text taken from the ICursorDataModel row; other elements and
	 * unknown columns give null.
	 */
	private class ViewerLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		@Override
		public String getColumnText(Object element, int columnIndex) {
			
			if (element instanceof ICursorDataModel)
	        {
				// Columns 1 and 2 carry a cursor name as their header, set in addCursorColumn, so
				// the header text is the key used to fetch that cursor's value.
				TreeColumn column = graphCursorTreeViewer.getTree()
						.getColumn(columnIndex);
	            ICursorDataModel cursorDataModel = (ICursorDataModel) element;
	            
	            switch ( columnIndex )
	            {
	                case 0:
	                    return cursorDataModel.getName();
	                case 1:
	                    return cursorDataModel.getCursorValue(column.getText());
	                case 2:
	                	return cursorDataModel.getCursorValue(column.getText());
                    case 3:
                    	return cursorDataModel.getDiff();
	            }
	        }
	        return null;
		}
		
	}
	
	/**
	 * Inner class defining the content provider for use with
	 * the graphCursorTreeViewer.
	 */
	private class TreeContentProvider implements ITreeContentProvider
	{		
		/**
		 * Return the top level elements of the input.
		 * 
		 * @param inputElement
		 * @return Object[]
		 */
		public Object[] getElements( Object inputElement )
		{
			// The viewer's input is the model list itself, so its groups are the top-level rows.
			return getChildren( inputElement );
		}

		/**
		 * Return the children of a model, which is either the list
		 * of CursorDetailModel or the children of a single CursorDetailModel
		 * 
		 * @param parentElement
		 * @return Object[]
		 */
		public Object[] getChildren( Object parentElement )
		{
			if ( parentElement instanceof List<?> )
			{
				return ((List<?>) parentElement).toArray();
			}
			
			if ( parentElement instanceof CursorDetailModel )
			{
				CursorDetailModel cursorDetailModel = (CursorDetailModel) parentElement;
				
				// A group's children are its data line models, which have no children of their
				// own, so the tree is two levels deep.
				return cursorDetailModel.getChilds().toArray();
			}
			
			return new Object[ 0 ];
		}

		/**
		 * Gets the parent of an element. Only data line models
		 * have a parent; null is returned otherwise.
		 * 
		 * @param element
		 * @return Object
		 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
		 */
		public Object getParent( Object element )
		{
			if ( element instanceof CursorDetailDataLineModel )
			{
				CursorDetailDataLineModel cursorDetailDataLineModel = (CursorDetailDataLineModel) element;
				
				return cursorDetailDataLineModel.getParent();
			}

			return null;
		}

		/**
         * Returns whether the element has children.
         */
		public boolean hasChildren( Object element )
		{
			// Builds the child array just to test its length.
			if ( getChildren( element ).length > 0 )
				return true;
			else
				return false;
		}

		/**
		 * Disposes of the content provider
		 */
		public void dispose()
		{
		}

		/**
		 * Called when the input changes.
		 * 
		 * @param viewer
		 * @param oldInput
		 * @param newInput
		 */
		public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
		{
		}
		
		public TreeContentProvider()
		{
		}
	}
	
	public static final String DIFF_COLUMN_TITLE = GraphMessages.GraphDetailComposite_ColumnTitle_Difference;

	/**
	 * Sets up the two starting columns, Property and Value, and registers as a listener before any
	 * rows exist.
	 */
	public GraphDetailComposite(Composite parent, int style, final XYGraphExt xyGraphExt) {
		
		this.xyGraphExt = xyGraphExt;
		this.cursorModelList = new ArrayList<CursorDetailModel>();
		
		this.xyGraphExt.addCursorListener(this);
		this.xyGraphExt.addGraphListener(this);
		
		GridLayoutFactory.fillDefaults().applyTo(parent);
		
		Composite treeComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(treeComposite);
		
		// The tree gets its own composite because TreeColumnLayout must be the layout of the
		// tree's direct parent, and addCursorColumn later casts that parent's layout back to
		// TreeColumnLayout.
		TreeColumnLayout tcl_layout = new TreeColumnLayout();
		treeComposite.setLayout(tcl_layout);
		
		this.graphCursorTreeViewer = new TreeViewer(treeComposite, SWT.BORDER | SWT.FULL_SELECTION);
		Tree tree = this.graphCursorTreeViewer.getTree();
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);
		
		TreeViewerColumn tableViewerColumn = new TreeViewerColumn(this.graphCursorTreeViewer, SWT.NONE);
		TreeColumn trclmnProperty = tableViewerColumn.getColumn();
		trclmnProperty.setText(GraphMessages.GraphDetailComposite_ColumnTitle_Property);
		
		TreeViewerColumn tableViewerColumn_1 = new TreeViewerColumn(this.graphCursorTreeViewer, SWT.NONE);
		TreeColumn trclmnValue = tableViewerColumn_1.getColumn();
		trclmnValue.setText(GraphMessages.GraphDetailComposite_ColumnTitle_Value);
		
		this.treeContentProvider = new TreeContentProvider();
		this.labelProvider = new ViewerLabelProvider();
		
	    // Weights of 50 and 30 share the width between the columns, with minimum widths of 30 and
	    // 20 pixels, and both columns can be resized.
	    tcl_layout.setColumnData(trclmnProperty, new ColumnWeightData(50, 30, true));	    
	    tcl_layout.setColumnData(trclmnValue, new ColumnWeightData(30, 20, true));
		
		this.graphCursorTreeViewer.setLabelProvider(labelProvider);		
		this.graphCursorTreeViewer.setContentProvider(treeContentProvider);		
		// The live list is passed in, so later changes to it appear after a refresh.
		this.graphCursorTreeViewer.setInput(this.cursorModelList);		
							
	}
	
	
	// Data line has been added to the UI (and new one is visible)
	public void dataLineAdd( IDataLine dataLine )
	{
		// With no cursors there are no rows to update; the list stays empty until cursorAdded
		// builds it.
		if ( this.xyGraphExt.getCursorList().size() > 0 )
        {
			CursorDetailDataLineModel dataLineModel = addDataLineToModel(dataLine);
			this.graphCursorTreeViewer.refresh();
			// Every level below the new line's model is expanded.
			this.graphCursorTreeViewer.expandToLevel(dataLineModel, TreeViewer.ALL_LEVELS);
        }
	}
	
	// Data line has been removed from UI 
	public void dataLineRemove( IDataLine dataLine )
	{
		if ( this.xyGraphExt.getCursorList().size() > 0 )
        {
			removeDataLineFromModel(dataLine);
			this.graphCursorTreeViewer.refresh();
        }
	}
	
	public void updateDataLine(IDataLine dataLine)
	{
		if ( this.xyGraphExt.getCursorList().size() > 0 )
        {
			this.graphCursorTreeViewer.refresh();
        }
	}

    
	public void dataLineClear(List<IDataLine> dataLines) {
		
		if ( this.xyGraphExt.getCursorList().size() > 0 )
        {
			// Every group is dropped, not only those for the given lines.
			this.cursorModelList.clear();
			this.graphCursorTreeViewer.refresh();
        }
	}

    /**
     * Data line becomes invisible
     */
	public void dataLineDisable(IDataLine dataLine) {
		if ( this.xyGraphExt.getCursorList().size() > 0 )
        {
			removeDataLineFromModel(dataLine);
			this.graphCursorTreeViewer.refresh();
        }
	}

    /**
     * Data line becomes visible
     */
	public void dataLineEnable(IDataLine dataLine) {
		if ( this.xyGraphExt.getCursorList().size() > 0 )
        {			
			addDataLineToModel(dataLine); 
			this.graphCursorTreeViewer.refresh();
        }
	}
		
		
	/**
	 * Adds every visible data line of the graph to the groups. It appends without clearing, so it
	 * expects an empty list, as when the first cursor arrives.
	 */
	private List<CursorDetailModel> createTableModel() {
		
		List<IDataLine> dataLines = this.xyGraphExt.getDataLineList();
		
		for(IDataLine dataLine: dataLines) 
		{
			if (dataLine.isVisible())
			{
				addDataLineToModel(dataLine);			
			}					
		}
		
		return this.cursorModelList;
	}
	
	public void cursorAdded(CursorAnnotation cursorAnnotation) {
		
		int size = this.xyGraphExt.getCursorList().size();
		
		// A count of 1 means the new cursor is the only one, so the rows are built now from the
		// visible data lines.
		if (size == 1)
		{				
			createTableModel();
		}
	
		// Example: the first cursor gives size 1 and renames column 1, and the second gives size 2
		// and adds columns 2 and 3.
		this.addCursorColumn(size, cursorAnnotation.getName());
		this.graphCursorTreeViewer.refresh();
		this.graphCursorTreeViewer.expandAll();
		
	}
	
	public void cursorRemove(CursorAnnotation cursorAnnotation) {
		// The graph's current cursor count decides which columns are reset or removed.
		removeCursorColumn(cursorAnnotation,this.xyGraphExt.getCursorList().size());
	}
	
	public void cursorUpdated(XYGraphExt xyGraphExtn) {
		this.graphCursorTreeViewer.refresh();
	}
	
	
	/**
	 * Looks for a group whose name equals the data line's x-axis title and adds the line under it;
	 * if none matches, it creates a group for that axis and appends it. Example: two lines on an
	 * axis titled Time end up under one group. Returns the new line model so that dataLineAdd can
	 * expand it.
	 */
	private CursorDetailDataLineModel addDataLineToModel(IDataLine dataLine) {
		
		CursorDetailDataLineModel cursorDetailDataLineModel = null;
		boolean modelFound = false;
		
		
		for (CursorDetailModel cursorDetailModel : this.cursorModelList) {
			
			if ( cursorDetailModel.getName().equals(dataLine.getxAxis().getTitle())) {
				cursorDetailDataLineModel = new CursorDetailDataLineModel(dataLine, cursorDetailModel);
				cursorDetailModel.addChild(cursorDetailDataLineModel);
				modelFound = true;
				break;
			}
		}

		if (modelFound == false)
		{
			CursorDetailModel cursorDetailModel = new CursorDetailModel(this.xyGraphExt, dataLine.getxAxis());
			cursorDetailDataLineModel = new CursorDetailDataLineModel(dataLine, cursorDetailModel);
			cursorDetailModel.addChild(cursorDetailDataLineModel);
			this.cursorModelList.add(cursorDetailModel);
		}
		
		return cursorDetailDataLineModel;
	}
	
	/**
	 * Only the first group whose name matches the line's axis title is searched, and the line is
	 * matched by identity. A group whose last child goes is removed from the list after the loop,
	 * so the list is not changed while it is being iterated.
	 */
	private void removeDataLineFromModel(IDataLine dataLine) {
		
		CursorDetailModel cursorDetailModel = null;
		
		for (CursorDetailModel detailModel : this.cursorModelList) {
			if (detailModel.getName().equals(dataLine.getxAxis().getTitle())) {
				
				List<CursorDetailDataLineModel> childs = detailModel.getChilds();
				
				CursorDetailDataLineModel dataLineModel = null;
				
				for (CursorDetailDataLineModel detailDataLineModel : childs) {
					if (detailDataLineModel.getDataLine() == dataLine) {
						dataLineModel = detailDataLineModel;
						break;
					}
				}
				
				if (dataLineModel != null) {
					childs.remove(dataLineModel);
					
					if (childs.isEmpty()) {
						detailModel.removeChild(dataLineModel);						
						if (detailModel.getChilds().isEmpty()) {
							cursorDetailModel = detailModel;
						}
					}
				}			
				
				break;
			}
				
		}
		
		if (cursorDetailModel != null) {
			this.cursorModelList.remove(cursorDetailModel);
		}
	}
	
	/**
	 * cursorIndex is the cursor count. Count 1 relabels the last column, and count 2 adds a cursor
	 * column and a difference column. Any other count leaves the columns as they are.
	 */
	private void addCursorColumn(int cursorIndex, String cursorTitle) {
		
		Tree tree = this.graphCursorTreeViewer.getTree();
		
		switch (cursorIndex) {
			case 1:
				// With one cursor, the last column is still the Value column at index 1.
				TreeColumn column = tree.getColumn(this.graphCursorTreeViewer.getTree().getColumnCount() - 1);
				column.setText(cursorTitle);
	            
				break;
			case 2:
				// Drawing is paused while the columns are added so the tree is not repainted half
				// built.
				tree.setRedraw(false);
				
				Layout layout = this.graphCursorTreeViewer.getTree().getParent().getLayout();

				TreeViewerColumn treeViewerColumn_1 = new TreeViewerColumn(this.graphCursorTreeViewer, SWT.NONE);
				final TreeColumn trclmnColumn = treeViewerColumn_1.getColumn();
				trclmnColumn.setText(cursorTitle);
				
				TreeColumnLayout tableColumnLayout = (TreeColumnLayout) layout;
				tableColumnLayout.setColumnData(trclmnColumn, new ColumnWeightData(30, 20, true));
				
				TreeViewerColumn treeViewerColumn_2 = new TreeViewerColumn(this.graphCursorTreeViewer, SWT.NONE);
				final TreeColumn trclmnColumn_2 = treeViewerColumn_2.getColumn();
				trclmnColumn_2.setText(DIFF_COLUMN_TITLE);
				tableColumnLayout.setColumnData(trclmnColumn_2, new ColumnWeightData(30, 20, true));
				
				// The label provider is set again so the viewer fills in text for the new columns.
				this.graphCursorTreeViewer.setLabelProvider(labelProvider);
				// Laying out the parent again makes TreeColumnLayout apply the weights of the new
				// columns.
				this.graphCursorTreeViewer.getTree().getParent().layout();	
				
				tree.setRedraw(true);
			default:
				break;
		}
		
	}
	
	/**
	 * cursorIndex is the remaining cursor count. With 0 cursors, the column 1 header goes back to
	 * Value and the model list is left empty. With 1 cursor, the removed cursor's column and the
	 * difference column are disposed.
	 */
	private void removeCursorColumn(CursorAnnotation cursorAnnotation, int cursorIndex) {
		
		Tree tree = this.graphCursorTreeViewer.getTree();
		
		switch (cursorIndex) {
			case 0: {
												
				TreeColumn column = tree.getColumn(cursorIndex + 1);
				column.setText(GraphMessages.GraphDetailComposite_ColumnTitle_Value);
				
				// Rebuilds the rows from the graph's visible lines into the list that is then
				// cleared, so the tree shows no rows after the refresh.
				List<CursorDetailModel> tableModel = this.createTableModel();
				
				tableModel.clear();
				
				this.graphCursorTreeViewer.refresh();
				
				break;
			}

			case 1: {

				tree.setRedraw(false);
				
				// Columns are found by header text, so any column whose header equals the removed
				// cursor's name or the difference title is disposed.
				for (final TreeColumn pColumn : tree.getColumns()) {
					if (pColumn.getText().equals(cursorAnnotation.getName()) ||
						pColumn.getText().equals(DIFF_COLUMN_TITLE)) {
						pColumn.dispose();
					}
				}

				tree.setRedraw(true);
				
				this.graphCursorTreeViewer.getTree().getParent().layout();	
				
				break;
			}

			default:
				break;
		}
	}
	
	public TreeViewer getCursorTreeViewer() {
		return this.graphCursorTreeViewer;
	}

}
