/*
 * Tests ImageUploader against a local HttpServer that stores each gunzipped request body and
 * answers 500 for /broken and 200 for any other path. Outcomes are queued, with a note added when
 * one arrives off the main thread, and outcome() idles the main looper until one shows up. The
 * success test undoes the upload's encoding by hand: MIME Base64, then AES-CBC keyed with the
 * SHA-256 of the token, with the IV in the first 16 bytes. It expects a JPEG scaled to 400 pixels
 * wide.
 */
package com.brarotra.sdk.internal.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageUploaderTest {
  private final BlockingQueue<byte[]> bodies = new LinkedBlockingQueue<>();
  private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
  private final UploadListener listener = new UploadListener() {
    @Override public void onSuccess() { heard("success"); }
    @Override public void onFailure() { heard("failure"); }
  };

  /** Each outcome reaches the listener on the main thread, where an app may touch its views. */
  private void heard(String outcome) {
    outcomes.add(Looper.myLooper() == Looper.getMainLooper() ? outcome : outcome + " off the main thread");
  }

  private String outcome() throws Exception {
    // Polls up to 100 times at 100 ms, about 10 seconds, idling the main looper so posted
    // callbacks run; poll returns null if nothing arrived.
    for (int i = 0; i < 100 && outcomes.isEmpty(); i++) {
      Thread.sleep(100);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return outcomes.poll();
  }
  private HttpServer server;

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // The body is read as gzip, so the test requires the uploader to compress what it sends.
      bodies.add(new GZIPInputStream(exchange.getRequestBody()).readAllBytes());
      // A length of -1 sends headers with no response body.
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/broken") ? 500 : 200, -1);
      exchange.close();
    });
    server.start();
  }

  @After
  public void stopServer() {
    server.stop(0);
  }

  private void upload(String path) {
    ImageUploader.getInstance(RuntimeEnvironment.getApplication()).upload(
        Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888), "secret-token",
        "http://127.0.0.1:" + server.getAddress().getPort() + path, listener);
  }

  @Test
  public void sendsTheScaledJpegEncryptedWithTheToken() throws Exception {
    // The test expects s=400 to scale the 1200 x 800 bitmap to 400 wide and 800 * 400 / 1200 =
    // 266.67, taken down to 266, high.
    upload("/upload?s=400&q=50");
    assertEquals("success", outcome());

    // The decoded body holds the IV in its first 16 bytes and the ciphertext after them.
    byte[] sealed = Base64.getMimeDecoder().decode(bodies.poll());
    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    cipher.init(Cipher.DECRYPT_MODE,
        new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest("secret-token".getBytes()), "AES"),
        new IvParameterSpec(Arrays.copyOf(sealed, 16)));
    byte[] jpeg = cipher.doFinal(sealed, 16, sealed.length - 16);
    // 0xFF 0xD8 is the JPEG start-of-image marker.
    assertTrue(jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
    BufferedImage image = ImageIO.read(new ByteArrayInputStream(jpeg));
    assertEquals(400, image.getWidth());
    assertEquals(266, image.getHeight());
  }

  @Test
  public void serverErrorIsAFailure() throws Exception {
    upload("/broken");
    assertEquals("failure", outcome());
  }
}
