/*
 * A small SWT window that zips a chosen folder into a chosen archive file. The constructor builds
 * two read-only path fields and a zip button. Clicking a field opens a directory or save-file
 * dialog, and the button calls ZipUtil.zipPath and then opens the archive's parent folder through
 * the Windows shell. Errors from either step appear in an error dialog. open runs the event loop
 * itself and blocks until the window is disposed; main just creates and opens the frame.
 */
package com.brabenor.client.ui3;

import com.brabenor.client.util.ZipUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public final class ZipFrame extends Shell {

  /**
   * Taken from Display.getDefault and driven by the event loop in open.
   */
  private Display display;

  /**
   * Create the shell.
   */
  public ZipFrame() {
    // No layout manager is set, so every widget is placed with absolute pixel bounds inside the
    // 600x180 shell.
    super(SWT.CLOSE);
    display = Display.getDefault();
    this.setSize(600, 180);
    Label sourceLbl = new Label(this, SWT.NONE);
    sourceLbl.setText("source folder");
    sourceLbl.setBounds(10, 30, 100, 25);

    // Read-only, so a path can only come from the dialogs that the mouse-up listeners open.
    final Text sourceText = new Text(this, SWT.READ_ONLY | SWT.BORDER);
    sourceText.setBounds(110, 30, 460, 25);

    Label distLbl = new Label(this, SWT.NONE);
    distLbl.setText("dist folder");
    distLbl.setBounds(10, 60, 100, 25);

    final Text distText = new Text(this, SWT.READ_ONLY | SWT.BORDER);
    distText.setBounds(110, 60, 460, 25);

    sourceText.addMouseListener(new MouseAdapter() {
      public void mouseUp(MouseEvent e) {
        chooseDirectory(sourceText);
      }
    });

    distText.addMouseListener(new MouseAdapter() {
      public void mouseUp(MouseEvent e) {
        chooseFile(distText);
      }
    });

    final Button button = new Button(this, SWT.PUSH);
    button.setText("zip");
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        String sourcePath = sourceText.getText();
        String distFile = distText.getText();
        // An empty field does not start zipping. The click opens the matching chooser instead and
        // returns, so the user must press zip again once both paths are filled.
        if ("".equals(sourcePath)) {
          chooseDirectory(sourceText);
          return;
        }
        if ("".equals(distFile)) {
          chooseFile(distText);
          return;
        }
        try {
          ZipUtil.zipPath(sourcePath, distFile);
          try {
            // The blank argument fills the window-title slot of start, so the folder path is taken
            // as the target to open. If cmd cannot be run, exec throws IOException and the error
            // dialog appears even though the archive was already written.
            String[] operation =
                {"cmd", "/c", "start", " ", new File(distFile).getParent()};
            Runtime.getRuntime().exec(operation);
          } catch (IOException e) {
            MessageDialog.openError(ZipFrame.this, "error", "zip error:" + e.getMessage());
          }
        } catch (Exception e) {
          // Any failure thrown by zipPath lands here, and nothing is opened.
          MessageDialog.openError(ZipFrame.this, "error", "zip error:" + e.getMessage());
        }
      }
    });
    button.setBounds(250, 100, 100, 25);
  }

  /**
   * Builds the same widgets and handlers as the constructor onto this shell.
   */
  private void buildUi() {
    display = Display.getDefault();
    this.setSize(600, 180);
    Label sourceLbl = new Label(this, SWT.NONE);
    sourceLbl.setText("source folder");
    sourceLbl.setBounds(10, 30, 100, 25);

    final Text sourceText = new Text(this, SWT.READ_ONLY | SWT.BORDER);
    sourceText.setBounds(110, 30, 460, 25);

    Label distLbl = new Label(this, SWT.NONE);
    distLbl.setText("dist folder");
    distLbl.setBounds(10, 60, 100, 25);

    final Text distText = new Text(this, SWT.READ_ONLY | SWT.BORDER);
    distText.setBounds(110, 60, 460, 25);

    sourceText.addMouseListener(new MouseAdapter() {
      public void mouseUp(MouseEvent e) {
        chooseDirectory(sourceText);
      }
    });

    distText.addMouseListener(new MouseAdapter() {
      public void mouseUp(MouseEvent e) {
        chooseFile(distText);
      }
    });

    final Button button = new Button(this, SWT.PUSH);
    button.setText("zip");
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent event) {
        String sourcePath = sourceText.getText();
        String distFile = distText.getText();
        if ("".equals(sourcePath)) {
          chooseDirectory(sourceText);
          return;
        }
        if ("".equals(distFile)) {
          chooseFile(distText);
          return;
        }
        try {
          ZipUtil.zipPath(sourcePath, distFile);
          try {
            String[] operation =
                {"cmd", "/c", "start", " ", new File(distFile).getParent()};
            Runtime.getRuntime().exec(operation);
          } catch (IOException e) {
            MessageDialog.openError(ZipFrame.this, "error", "zip error:" + e.getMessage());
          }
        } catch (Exception e) {
          MessageDialog.openError(ZipFrame.this, "error", "zip error:" + e.getMessage());
        }
      }
    });
    button.setBounds(250, 100, 100, 25);
  }

  /**
   * The SAVE style lets the user name an archive that does not exist yet. A cancelled dialog
   * returns null and leaves the field unchanged.
   */
  private void chooseFile(Text text) {
    FileDialog dialog = new FileDialog(this, SWT.SAVE);
    String fileName = dialog.open();
    if (fileName != null) {
      text.setText(fileName);
    }
  }

  /**
   * A cancelled directory dialog returns null and keeps the current text.
   */
  private void chooseDirectory(Text text) {
    DirectoryDialog dialog = new DirectoryDialog(this, SWT.OPEN);
    String fileName = dialog.open();
    if (fileName != null) {
      text.setText(fileName);
    }
  }

  /**
   * Dispatches pending events and sleeps whenever the queue is empty. It returns only after the
   * shell is disposed, for example when the user closes the window.
   */
  @Override
  public void open() {
    super.open();
    layout(true);
    while (!isDisposed()) {
      if (!display.readAndDispatch()) display.sleep();
    }
  }

  /**
   * Shell normally refuses subclasses by throwing from checkSubclass, so the empty override is
   * what allows ZipFrame to extend it.
   */
  @Override
  protected void checkSubclass() {
    // allow subclassing Shell
  }

  /**
   * Runs the zip window on its own; frame.open blocks until the window closes.
   */
  public static void main(String[] args) {
    ZipFrame frame = new ZipFrame();
    frame.open();
  }

}
