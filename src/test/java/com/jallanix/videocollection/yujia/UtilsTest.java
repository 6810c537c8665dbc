/*
 * Checks the helpers under the app's network layer: the XML parsers for videos, packages and
 * results, the size bound of RequestCache, and Caller.doGetCache against an ApiServer that is
 * started and stopped to switch between online and offline. The last test reads online, offline,
 * online and offline again, and each of its asserts depends on that order.
 */
package com.jallanix.videocollection.yujia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jallanix.videocollection.yujia.application.CloudApplication;
import com.jallanix.videocollection.yujia.utils.AppFunction;
import com.jallanix.videocollection.yujia.utils.Caller;
import com.jallanix.videocollection.yujia.utils.RequestCache;
import com.jallanix.videocollection.yujia.utils.ResultFunction;
import com.jallanix.videocollection.yujia.utils.VideoFunction;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import api.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * Gives a parser an in-memory UTF-8 stream, so each case is only its XML text.
	 */
	private static InputStream xml(String text) {
		return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void parsersGiveNullForABadIdOrAMissingRootAndResultTakesTheFirstZeroOrOne() {
		// A resid that is not a number, or a root other than get_video, makes the whole result
		// null rather than a shorter list.
		assertNull(VideoFunction.build(xml("<get_video><video><resid>x</resid></video></get_video>")));
		assertNull(VideoFunction.build(xml("<list><video><resid>1</resid></video></list>")));
		assertNull(AppFunction.build(xml("<video_package_get><pack><packageid>x</packageid></pack></video_package_get>")));
		// An empty but well-formed package root gives an empty list, not null.
		assertEquals(0, AppFunction.build(xml("<video_package_get></video_package_get>")).size());
		// State 2 is passed over and the first 0 or 1 decides: here 1, so true; a lone 0 gives
		// false, and XML that does not parse also gives false.
		assertTrue(ResultFunction.build(xml("<r><state>2</state><state>1</state><state>0</state></r>")));
		assertFalse(ResultFunction.build(xml("<r><state>0</state></r>")));
		assertFalse(ResultFunction.build(xml("<r><state>1</r>")));
	}

	@Test
	public void requestCacheDropsTheOldestOfMoreThanTwenty() {
		RequestCache cache = new RequestCache();
		// The loop makes 21 puts, url0 to url20, one more than the bound of 20, so only url0, the
		// oldest, is dropped.
		for (int i = 0; i <= 20; i++) {
			cache.put("url" + i, "reply" + i);
		}
		assertNull(cache.get("url0"));
		assertEquals("reply1", cache.get("url1"));
		assertEquals("reply20", cache.get("url20"));
	}

	@Test
	public void cachedGetFallsBackToTheFileOfflineAndServesTheMemoryCacheOnceFilled() throws Exception {
		// doGetCache keeps its reply files under this directory, so it must be set before the
		// first call; the fresh RequestCache keeps earlier entries out of memory.
		CloudApplication.varConllection.cacheDir = CloudApplication.getApplication().getCacheDir().getPath();
		Caller.setRequestCache(new RequestCache());
		// ApiServer answers by path and act only, so this host and port only have to be routed to
		// it.
		String url = "http://api.example:8082/alone/api.php?act=video_get";
		ApiServer server = AppRunner.startServer();
		String reply = Caller.convertStreamToString(Caller.doGetCache(url));
		assertTrue(reply.contains("<resname>晨起唤醒瑜伽</resname>"));
		server.stop();
		// Offline with the file present: the file.
		assertEquals(reply, Caller.convertStreamToString(Caller.doGetCache(url)));

		server = AppRunner.startServer();
		Caller.doGetCache(url).close();
		server.stop();
		// Once an online read has filled the memory cache, it is served before the file.
		Files.write(new File(CloudApplication.varConllection.cacheDir, "api.php?act=video_get.xml").toPath(), new byte[0]);
		assertEquals(reply, Caller.convertStreamToString(Caller.doGetCache(url)));
	}
}
