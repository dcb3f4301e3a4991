/*
 * Checks saving a snapshot straight to a path. A null or empty path writes nothing and leaves the
 * graph running. A real path pauses the graph and writes an image whose format follows the
 * extension, so "graph.JPG" shows the match ignores case. Each test instance gets its own
 * temporary directory, removed after the test.
 */
package com.jalsazo.graph.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.jalsazo.graph.GraphFixture;
import com.jalsazo.graph.constant.GraphActionState;

/** Snapshot of the graph to an image file (the path-taking method below the file dialog). */
class SnapshotTest {

	private final GraphFixture fixture = new GraphFixture();
	private final IActionHandler action = fixture.graph.getAction();
	private final Path dir;

	SnapshotTest() throws Exception {
		dir = Files.createTempDirectory("snapshot");
	}

	@AfterEach
	void dispose() {
		fixture.dispose();
		// Only the two image files are ever written here, so deleting one level of entries empties
		// the directory before it is removed.
		for (File file : dir.toFile().listFiles()) {
			file.delete();
		}
		dir.toFile().delete();
	}

	@Test
	void snapshotPausesAndWritesPngOrJpegByExtension() {
		fixture.graphComponent.addMeasurement("sig", "Sine", "V", -1.5, 1.5);
		action.start();
		action.saveSnapshot(null);
		action.saveSnapshot("");
		assertEquals(GraphActionState.START, action.getCurrentState());
		assertEquals(0, dir.toFile().list().length);

		String png = dir.resolve("graph.png").toString();
		String jpg = dir.resolve("graph.JPG").toString();
		action.saveSnapshot(png);
		action.saveSnapshot(jpg);

		assertEquals(GraphActionState.PAUSE, action.getCurrentState());
		// ImageLoader finds the format from the file's bytes, so the type shows which encoder
		// wrote it, not what the name claims.
		assertEquals(SWT.IMAGE_PNG, new ImageLoader().load(png)[0].type);
		assertEquals(SWT.IMAGE_JPEG, new ImageLoader().load(jpg)[0].type);
		assertTrue(new ImageLoader().load(png)[0].width > 100);
	}
}
