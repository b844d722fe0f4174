// Stand-in for the Dropbox Android SDK (com.dropbox.client2, not served; its servers are not reachable).
// The files live in the session's local folder; each file's rev changes on every upload.
package com.dropbox.client2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxPartialFileException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;

public class DropboxAPI<SESS_T extends AndroidAuthSession> {
  private static final String REVS = ".revs";
  private final SESS_T session;

  public static class Entry {
    public long bytes;
    public String size, rev, path, mimeType, modified;
    public boolean isDir;
    public List<Entry> contents;

    public String fileName() { return path.substring(path.lastIndexOf('/') + 1); }
  }

  public interface UploadRequest {
    Entry upload() throws DropboxException;
    void abort();
  }

  public DropboxAPI(SESS_T session) { this.session = session; }

  public SESS_T getSession() { return session; }

  private File file(String path) throws DropboxException {
    if (!session.isLinked()) throw new DropboxUnlinkedException();
    String clean = path.replace("..", "").replaceAll("/+$", "");
    return new File(session.getRoot(), clean);
  }

  private Properties revs() {
    Properties p = new Properties();
    try (FileInputStream in = new FileInputStream(new File(session.getRoot(), REVS))) { p.load(in); } catch (IOException e) {}
    return p;
  }

  private Entry entry(File f, String path, boolean list) {
    Entry e = new Entry();
    e.path = path.replaceAll("/+$", "");
    e.isDir = f.isDirectory();
    e.bytes = e.isDir ? 0 : f.length();
    e.size = e.bytes < 1024 ? e.bytes + " bytes" : String.format(Locale.US, "%.1f KB", e.bytes / 1024.0);
    SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
    fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
    e.modified = fmt.format(new Date(f.lastModified()));
    // Rev here is a per-path hex counter read from the .revs file, "0" for a path never uploaded
    // through this stub, unlike the server's own revision ids.
    e.rev = revs().getProperty(e.path, "0");
    // Only .zip and .xml get their own MIME type and every other file is application/octet-stream,
    // whereas the server tells many more types apart.
    if (!e.isDir) e.mimeType = f.getName().endsWith(".zip") ? "application/zip" : f.getName().endsWith(".xml") ? "application/xml" : "application/octet-stream";
    if (e.isDir && list) {
      e.contents = new ArrayList<Entry>();
      for (File c : f.listFiles())
        if (!c.getName().equals(REVS)) e.contents.add(entry(c, e.path + "/" + c.getName(), false));
    }
    return e;
  }

  /**
   * The hash and rev arguments are ignored and the current entry is always described, whereas the
   * SDK throws a 304 error when hash matches the folder's current hash and uses rev to pick a
   * revision.
   */
  public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev) throws DropboxException {
    File f = file(path);
    if (!f.exists()) throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found");
    if (list && f.isDirectory() && f.list().length > fileLimit) throw new DropboxServerException(DropboxServerException._406_NOT_ACCEPTABLE, "Too many files");
    return entry(f, path, list);
  }

  private static long copy(InputStream in, OutputStream out, long total, ProgressListener l, boolean[] aborted) throws IOException {
    byte[] buf = new byte[8192];
    long done = 0, last = 0;
    int n;
    while (done < total && (n = in.read(buf, 0, (int) Math.min(buf.length, total - done))) > 0) {
      if (aborted != null && aborted[0]) throw new IOException("aborted");
      out.write(buf, 0, n);
      done += n;
      if (l != null && System.currentTimeMillis() - last >= l.progressInterval()) {
        last = System.currentTimeMillis();
        l.onProgress(done, total);
      }
    }
    if (l != null) l.onProgress(done, total);
    return done;
  }

  /**
   * The rev argument is ignored and the current file is always read, whereas the SDK downloads the
   * named revision.
   */
  public Entry getFile(String path, String rev, OutputStream os, ProgressListener l) throws DropboxException {
    File f = file(path);
    if (!f.isFile()) throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "File not found");
    long[] done = new long[1];
    try (FileInputStream in = new FileInputStream(f)) {
      done[0] = copy(in, os, f.length(), l, null);
    } catch (IOException e) {
      throw new DropboxPartialFileException(done[0]);
    }
    return entry(f, path, false);
  }

  public UploadRequest putFileOverwriteRequest(final String path, final InputStream is, final long length, final ProgressListener l) throws DropboxException {
    final File target = file(path);
    final boolean[] aborted = new boolean[1];
    return new UploadRequest() {
      public void abort() { aborted[0] = true; }

      public Entry upload() throws DropboxException {
        if (aborted[0]) throw new DropboxPartialFileException(0);
        target.getParentFile().mkdirs();
        File tmp = new File(target.getPath() + ".part");
        long done;
        try (FileOutputStream out = new FileOutputStream(tmp)) {
          done = copy(is, out, length, l, aborted);
        } catch (IOException e) {
          tmp.delete();
          throw aborted[0] ? new DropboxPartialFileException(0) : new DropboxIOException(e);
        }
        if (done < length) {
          tmp.delete();
          throw new DropboxIOException("The stream ended early");
        }
        target.delete();
        tmp.renameTo(target);
        synchronized (DropboxAPI.class) {
          Properties p = revs();
          String key = path.replaceAll("/+$", "");
          p.setProperty(key, Long.toHexString(Long.parseLong(p.getProperty(key, "0"), 16) + 1));
          try (FileOutputStream out = new FileOutputStream(new File(session.getRoot(), REVS))) { p.store(out, null); } catch (IOException e) {
            throw new DropboxIOException(e);
          }
        }
        return entry(target, path, false);
      }
    };
  }

  public void delete(String path) throws DropboxException {
    File f = file(path);
    if (!f.exists()) throw new DropboxServerException(DropboxServerException._404_NOT_FOUND, "Path not found");
    deleteAll(f);
  }

  private static void deleteAll(File f) {
    if (f.isDirectory()) for (File c : f.listFiles()) deleteAll(c);
    f.delete();
  }
}
