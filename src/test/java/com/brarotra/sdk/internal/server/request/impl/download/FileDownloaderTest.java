/*
 * Tests FileDownloader against a local server on a plain socket that answers every request with
 * the same 300 KiB of seeded random bytes, typed image/png. One test checks the saved path, file
 * name, contents, completion callback and progress steps. The other cancels from the first
 * progress callback and checks that no file remains, no completion is reported and no file under
 * the temp folder is still open.
 */
package com.brarotra.sdk.internal.server.request.impl.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
  @Rule public TemporaryFolder folder = new TemporaryFolder();
  private final byte[] image = new byte[300 * 1024];
  private ServerSocket server;
  private String url;

  @Before
  public void startServer() throws Exception {
    // A fixed seed gives the same bytes on every run.
    new Random(7).nextBytes(image);
    // A plain socket, since HttpServer would send the header as "Content-type".
    server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    // Serves one connection at a time until stopServer closes the socket; accept then throws, the
    // catch absorbs it, and the loop condition ends the thread.
    new Thread(() -> {
      while (!server.isClosed()) {
        try (Socket socket = server.accept()) {
          BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
          // Reads and drops the request headers up to the blank line that ends them; the request
          // line itself is never checked.
          while (!request.readLine().isEmpty()) { }
          OutputStream out = socket.getOutputStream();
          // Content-Length gives the body size, 300 * 1024 = 307200 bytes.
          out.write(("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + image.length
              + "\r\nConnection: close\r\n\r\n").getBytes());
          out.write(image);
        } catch (Exception ignored) {
          // closed, or a cancelled download stopped reading
        }
      }
    }).start();
    url = "http://127.0.0.1:" + server.getLocalPort() + "/files/picture";
  }

  @After
  public void stopServer() throws Exception {
    server.close();
  }

  @Test
  public void downloadsWithProgressUnderTheTypedName() throws Exception {
    final List<Integer> progress = new ArrayList<>();
    final List<String> completed = new ArrayList<>();
    FileDownloader downloader = new FileDownloader();
    downloader.addListener(new DownloadListener() {
      @Override public void onProgress(int percent, int bytesDownloaded) { progress.add(percent); }
      @Override public void onComplete(String path) { completed.add(path); }
    });
    File dir = new File(folder.getRoot(), "images");
    String path = downloader.download(url, dir.getPath(), RuntimeEnvironment.getApplication());

    File file = new File(path);
    assertEquals(dir, file.getParentFile());
    // The name is digits, an underscore, the last URL segment "picture" and .png, and the URL has
    // no extension, so .png can only come from the Content-Type header.
    assertTrue(file.getName(), file.getName().matches("\\d+_picture\\.png"));
    assertArrayEquals(image, Files.readAllBytes(file.toPath()));
    assertEquals(List.of(path), completed);
    assertEquals(List.of(33, 66, 100), progress);
  }

  @Test
  public void cancelledDownloadLeavesNoFile() throws Exception {
    final FileDownloader downloader = new FileDownloader();
    final List<String> completed = new ArrayList<>();
    downloader.addListener(new DownloadListener() {
      // Cancelling inside the first progress callback stops the transfer partway through, and
      // download then returns null.
      @Override public void onProgress(int percent, int bytesDownloaded) { downloader.cancel(); }
      @Override public void onComplete(String path) { completed.add(path); }
    });
    assertNull(downloader.download(url, folder.getRoot().getPath(), RuntimeEnvironment.getApplication()));
    // After the cancel, the temp folder must hold no partial file.
    assertEquals(0, folder.getRoot().list().length);
    assertTrue(completed.isEmpty());
    // The cancelled download holds no file open (Linux lists this process's open files here).
    for (File fd : new File("/proc/self/fd").listFiles()) {
      // A descriptor can close between the listing and the read of its link; that throws
      // NoSuchFileException and is skipped.
      try {
        String target = Files.readSymbolicLink(fd.toPath()).toString();
        assertTrue(target, !target.startsWith(folder.getRoot().getPath()));
      } catch (java.nio.file.NoSuchFileException closedMeanwhile) {
      }
    }
  }
}
