/*
 * Lets files be dropped onto the draw frame's image panel. A drag carrying a file list highlights
 * the panel, and leaving or dropping removes the highlight. On drop, each file is set as the
 * draw's image, and the draw is saved automatically when that setting is on and it has a file.
 */
package net.roydesign.luckofthedraw.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.roydesign.luckofthedraw.Controller;
import net.roydesign.luckofthedraw.model.Draw;

/**
 * Handles dropping files onto the draw frame's image panel.
 */
class DragAndDropHandler
{
	private DrawFrame.ImagePanel imagePanel;
	private DrawFrame drawFrame;

	public DragAndDropHandler(DrawFrame.ImagePanel imagePanel,
			DrawFrame drawFrame) {
		this.imagePanel = imagePanel;
		this.drawFrame = drawFrame;

		// The DropTarget registers itself with the panel when it is built, so no reference needs
		// to be stored.
		new DropTarget(imagePanel, new DropListener());
	}

	private class DropListener implements DropTargetListener
	{
		public void dragEnter(DropTargetDragEvent e) {
			// Drags that do not carry a file list are not accepted and leave the panel
			// unhighlighted.
			if (!e.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				return;
			}

			e.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
			imagePanel.setHighlighted(true);
		}

		public void dragOver(DropTargetDragEvent e) {
		}

		public void dropActionChanged(DropTargetDragEvent e) {
		}

		public void dragExit(DropTargetEvent e) {
			imagePanel.setHighlighted(false);
		}

		public void drop(DropTargetDropEvent e)
		{
			try {
				imagePanel.setHighlighted(false);

				// The drop is accepted with whatever action the user chose.
				e.acceptDrop(e.getDropAction());
				Transferable transferable = e.getTransferable();
				List list = (List)transferable.getTransferData(
					DataFlavor.javaFileListFlavor);

				Iterator it = list.iterator();

				// Each file replaces the image in turn, so with several files the last one wins,
				// and the draw may be saved once per file.
				while (it.hasNext()) {
					File file = (File)it.next();
					Draw draw = drawFrame.getDraw();
					draw.setImageFile(file);

					if (draw.isSavingAutomatically() &&
							(draw.getFile() != null)) {
						try {
							draw.save();
						} catch (IOException ex) {
							Controller.showSaveError(drawFrame, ex);
						}
					}
				}

				e.dropComplete(true);
			} catch (IOException ex) {
				System.out.println(ex);
				e.dropComplete(false);
			} catch (UnsupportedFlavorException ex) {
				System.out.println(ex);
				e.dropComplete(false);
			}
		}
	}
}
