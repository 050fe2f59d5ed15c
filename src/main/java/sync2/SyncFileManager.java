/*
 * Manages backups kept in the Google Drive app-data folder, plus local temp and backup folders.
 * The constructor builds the Drive client only when a signed-in Google account exists, so
 * otherwise driveService is null and no remote call can work. listBackups runs a listing task on
 * the single-thread executor, waits for syncing to clear and turns the names in remoteFiles into
 * records. moveToAppData and readFileBytes then look files up by name in that same list, and
 * uploadFile sends one prepared record, retrying on failure.
 */
package sync2;

import app.reader.ReaderUtils;
import app.sync.ComicDayRecord;
import app.sync.ComicFullRecord;
import app.sync.ComicRecord;
import app.tasks.TaskRunnable;

import android.accounts.Account;
import android.content.Context;

import br.com.telbetix.kuro_reader_pro.open.R;
import br.com.telbetix.leitor_manga.KuroReaderApp;
import br.com.telbetix.leitor_manga.utils.Utils;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.util.PathUtils;


public final class SyncFileManager
{

	public final String _temp_dir;
	/**
	 * Shared by every upload and reset only after a successful upload.
	 */
	public int retryCount = 0;
	public final ExecutorService executor;
	/**
	 * Volatile so that a write from another thread ends the polling loop in listBackups.
	 */
	public volatile boolean syncing;
	public Drive driveService;
	public List<com.google.api.services.drive.model.File> remoteFiles;

	public SyncFileManager(Context p_context)
	{
		this._temp_dir = p_context.getCacheDir().getAbsolutePath()+ "/cloud_temp_files";
		if (!new File(this._temp_dir).isDirectory())
		{
			try
			{
				new File(this._temp_dir).mkdirs();
			}
			catch (Exception e)
			{
				// A failure to create the folder is only logged, and construction goes on.
				KuroReaderApp.getInstance().broadcastLog("SyncFileManager -> init() : can't create temp folder :: " + e.getMessage());
			}
		}
		this.driveService = null;
		this.executor = Executors.newSingleThreadExecutor();
		this.retryCount = 0;
		this.syncing = false;
		this.remoteFiles = new ArrayList<>();

		// Check if there is already an account
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(p_context);

		// Build it
		if (account != null)
		{
			// Only the drive.appdata scope is requested, which limits access to the app's hidden
			// folder.
			Set<String> scopes = Collections.singleton("https://www.googleapis.com/auth/drive.appdata");
			GoogleAccountCredential settings = GoogleAccountCredential.usingOAuth2(p_context, scopes);
			// The account name is the email; a null email leaves no selected account.
			android.accounts.Account authenticationAccountDevice = account.getEmail() != null ? new android.accounts.Account(account.getEmail(), "com.google") : null;
			settings.setSelectedAccountName(authenticationAccountDevice != null ? authenticationAccountDevice.name : null);
			NetHttpTransport httpTransport = new NetHttpTransport();
			GsonFactory jsonFactory = new GsonFactory();
			Drive.Builder fileManager = new Drive.Builder(httpTransport, jsonFactory, settings);
			fileManager.setApplicationName(p_context.getString(R.string.app_name));
			// The gd_root_url preference can override the root URL; without it the library default
			// is used.
			fileManager.setRootUrl(((android.content.SharedPreferences) KuroReaderApp.getInstance().prefs.preferences).getString("gd_root_url", Drive.DEFAULT_ROOT_URL));
			this.driveService = fileManager.build();
		}

		// Creates local backup folders
		String sdCardPath = ReaderUtils.getPrimaryVolume(p_context).path;
		// The local backup folder and its backups and devices subfolders are created on the
		// primary volume if missing; mkdirs results are not checked.
		String backupPath = PathUtils.concat(sdCardPath, "/Kuro Reader Local Backup");
		if (!new File(backupPath).isDirectory())
		{
			new File(backupPath).mkdirs();
		}
		if (!new File(backupPath,  "backups").isDirectory())
		{
			new File(backupPath,  "backups").mkdirs();
		}
		if (!new File(backupPath, "devices").isDirectory())
		{
			new File(backupPath,  "devices").mkdirs();
		}
	}

	synchronized public void uploadFile(final ComicRecord address) throws IOException
	{
		// The record must be saved first; otherwise IllegalStateException is thrown.
		if (address.saved)
		{
			String createdId = null;
			try
			{
				// upload as a temporary file, then rename it
				com.google.api.services.drive.model.File metadata = new com.google.api.services.drive.model.File();
				metadata.setParents(Collections.<String>singletonList("appDataFolder"));
				// With the temp_ prefix, a file takes its real key only after the upload completes
				// and the rename succeeds, so an unfinished upload never carries the final name.
				metadata.setName("temp_" + address.buildKey());
				FileContent mediaContent = new FileContent("application/octet-stream", address.file);
				Drive.Files.Create insertRequest = this.driveService.files().create(metadata, mediaContent);
				insertRequest.setFields("id,name");
				com.google.api.services.drive.model.File file = insertRequest.execute();
				createdId = file.getId();

				if (file.getId() != null)
				{
					com.google.api.services.drive.model.File t_NewFile = new com.google.api.services.drive.model.File();
					t_NewFile.setName(address.buildKey());
					this.driveService.files().update(file.getId(), t_NewFile).execute();

					// The local copy is deleted only after the rename.
					address.file.delete();
					this.retryCount = 0;
				}
				else
				{
					throw new IOException("Failed to create file: drive error");
				}
			}
			catch (Exception e)
			{
				// A partly created remote file is deleted before retrying so it does not linger.
				if (createdId != null)
				{
					try
					{
						this.driveService.files().delete(createdId).execute();
					}
					catch (IOException ignored) {}
				}
				// Retrying is recursive: starting from 0, a record gets at most four attempts
				// before the IOException. Since the count is not reset on failure, a later call
				// after that gets one attempt.
				if (this.retryCount < 3)
				{
					this.retryCount++;
					this.uploadFile(address);
				}
				else throw new IOException("Failed to create file: " + e.getMessage(), e.getCause());
			}
		}
		else throw new IllegalStateException("Must call SyncFile.prepare(SyncFileManager) before syncing");
	}

	public void moveToAppData(ComicRecord address)
	{
		for (com.google.api.services.drive.model.File item : this.remoteFiles)
		{
			// Only the first remote entry whose name equals the record key is deleted; a failure
			// is printed and ignored.
			if (item.getName().equals(address.buildKey()))
			{
				try
				{
					item.setParents(Collections.<String>singletonList("appDataFolder"));
					this.driveService.files().delete(item.getId()).execute();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				break;
			}
		}
	}

	public byte[] readFileBytes(ComicRecord address, boolean save)
	{
		// A cached payload is returned without network access.
		if (address.payload != null)
		{
			return address.payload;
		}
		else
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			try
			{
				for (com.google.api.services.drive.model.File record : this.remoteFiles)
				{
					if (record.getName().equals(address.buildKey()))
					{
						Drive.Files.Get downloadRequest = this.driveService.files().get(record.getId());
						downloadRequest.executeMediaAndDownloadTo(outputStream);
						outputStream.close();
						// With save, the bytes are also cached in payload so later reads skip the
						// download. A missing name or any error returns null.
						if (save)
							return address.payload = outputStream.toByteArray();
						else
							return outputStream.toByteArray();
					}
				}
			}
			catch (Exception ignored){}
			return null;
		}
	}

	public ArrayList<ComicRecord> listBackups()
	{
		this.syncing = true;
		this.executor.execute(new TaskRunnable(22, this));
		// Polls every 50 ms. An interrupt ends the wait early, and whatever remoteFiles holds is
		// then parsed.
		while (syncing && !Thread.interrupted())
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException ignored)
			{
				break;
			}
		}
		ArrayList<ComicRecord> arrayList = new ArrayList<>();
		if (this.remoteFiles != null)
		{
			for (com.google.api.services.drive.model.File file : this.remoteFiles)
			{
				String name = file.getName();
				if (name.startsWith("DB_"))
				{
					// Names read as DB_device_version_type_timestamp. DB_dev1_3_17_500 gives
					// device dev1, version 3, day 17, timestamp 500, and FULL in the type slot
					// gives a full record with day 0. Parts beyond the fifth are ignored; an
					// underscore in the device id shifts the fields, so parsing usually fails and
					// the entry is skipped.
					ArrayList<String> address = Utils.splitToList(name, '_');
					if (address.size() >= 5)
					{
						try
						{
							Iterator<String> iterator = address.iterator();
							iterator.next();
							String deviceId = iterator.next();
							int version = Integer.parseInt(iterator.next());
							String type = iterator.next();
							long timestamp = Long.parseLong(iterator.next());

							ComicRecord record;
							if (type.equals("FULL"))
							{
								record = new ComicFullRecord(version, 0, timestamp, deviceId);
							}
							else
							{
								int day = Integer.parseInt(type);
								record = new ComicDayRecord(version, day, timestamp, deviceId);
							}
							arrayList.add(record);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return arrayList;
	}

}
