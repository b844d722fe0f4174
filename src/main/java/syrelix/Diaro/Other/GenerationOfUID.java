package syrelix.Diaro.Other;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.UUID;

import android.content.Context;
import android.provider.Settings.Secure;

/** Makes the uids of entries, categories and tags: unique across devices, as sync merges by uid. */
public class GenerationOfUID
{
	private final String deviceId;

	public GenerationOfUID(Context context)
	{
		deviceId = Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	/** A 32-digit hex uid; the salt names what it is for. It is never "0", the uid of category Other. */
	public String generateUID(String salt)
	{
		String seed = salt + deviceId + System.currentTimeMillis() + UUID.randomUUID();
		try
		{
			byte[] md5 = MessageDigest.getInstance("MD5").digest(seed.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, md5));
		}
		catch (Exception e)
		{
			return UUID.randomUUID().toString().replace("-", "");
		}
	}
}
