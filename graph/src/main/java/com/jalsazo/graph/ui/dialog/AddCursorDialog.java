/*
 * Modal dialog for adding a cursor annotation to the graph. The constructor picks a numbered
 * default name from the current cursor count and passes it, with the dialog itself, to the config
 * page that draws the form. The annotation is built only when OK is pressed, from the title the
 * page holds after applyChanges, so getAnnotation returns null before OK or after Cancel.
 */
package com.jalsazo.graph.ui.dialog;

import com.jalsazo.graph.GraphMessages;
import com.jalsazo.graph.XYGraphExt;
import com.jalsazo.graph.annotation.CursorAnnotation;
import com.jalsazo.graph.ui.page.CursorAnnotationConfigPage;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class AddCursorDialog extends Dialog {

  private CursorAnnotationConfigPage configPage;
  private XYGraphExt xyGraphExt;

  /**
   * Stays null until okPressed creates it.
   */
  private CursorAnnotation annotation;

  /**
   * Create the dialog.
   * 
   * @param parentShell
   */
  public AddCursorDialog(Shell parentShell, XYGraphExt xyGraphExt) {
    super(parentShell);
    setShellStyle(getShellStyle() | SWT.RESIZE);
    this.xyGraphExt = xyGraphExt;

    // The default name numbers the new cursor one past the existing count; with two cursors
    // already listed, the value bound into the message is 3.
    int num = xyGraphExt.getCursorList().size();

    String name = NLS.bind(GraphMessages.CURSOR_ANNOTATION_MESSAGE, (num + 1));
    configPage = new CursorAnnotationConfigPage(name, this, xyGraphExt);
  }

  /**
   * Configure the shell.
   * 
   * @param newShell
   */
  @Override
  protected void configureShell(Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(GraphMessages.CURSOR_ADD);
  }

  /**
   * Create contents of the dialog.
   * 
   * @param parent
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    Composite parent_composite = (Composite) super.createDialogArea(parent);
    Composite composite = new Composite(parent_composite, SWT.NONE);
    configPage.createPage(composite);

    return parent_composite;
  }

  /**
   * Create contents of the button bar.
   * 
   * @param parent
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    createButton(parent, IDialogConstants.OK_ID, GraphMessages.Dialog_Button_Okay, true);
    createButton(parent, IDialogConstants.CANCEL_ID, GraphMessages.Dialog_Button_Cancel, false);

    Button okButton = getButton(IDialogConstants.OK_ID);

    // OK starts disabled when the page rejects its initial input; enabling it later depends on
    // code that holds this dialog.
    if (!configPage.validateCursorAnnotation()) {
      okButton.setEnabled(false);
    }
  }

  @Override
  protected void okPressed() {
    // Changes are applied to the page first so that getCursorTitle returns the edited title rather
    // than the default name.
    configPage.applyChanges();
    annotation = new CursorAnnotation(configPage.getCursorTitle(), xyGraphExt);

    super.okPressed();
  }

  public CursorAnnotation getAnnotation() {
    return this.annotation;
  }

  /**
   * Widened from protected to public so holders of the dialog, such as the page given it in the
   * constructor, can reach its buttons.
   */
  @Override
  public Button getButton(int id) {
    return super.getButton(id);
  }
}
