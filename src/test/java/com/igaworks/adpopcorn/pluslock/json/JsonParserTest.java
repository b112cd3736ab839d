/*
 * Checks how JsonParser turns server JSON into result, campaign, contents, limit and
 * reward-history models. Before each test, installApps puts a single package, com.installed.app,
 * into the shadow package manager. This gives the install-based filters in parseCampaigns one
 * known installed package and any other name as a missing one. The item and keys helpers build
 * campaign arrays and reduce the parsed AdItem list to its contents keys. Each campaign test
 * therefore asserts exactly which items survive filtering and in what order.
 */
package com.igaworks.adpopcorn.pluslock.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.igaworks.adpopcorn.pluslock.model.AdItem;
import com.igaworks.adpopcorn.pluslock.model.ContentsModel;
import com.igaworks.adpopcorn.pluslock.model.LimitModel;
import com.igaworks.adpopcorn.pluslock.model.ResultModel;
import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {

	private Application app;

	@Before
	public void installApps() {
		// The same installed package is used by every test, so target, detarget and install-type
		// cases all compare against com.installed.app.
		app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = "com.installed.app";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/**
	 * Pairs a contents key with a RewardCampaignInfo object. campaignInfo is spliced in raw, so it
	 * must already be valid JSON.
	 */
	private static String item(String key, String campaignInfo) {
		return "{\"ContentsKey\":\"" + key + "\",\"RewardCampaignInfo\":" + campaignInfo + "}";
	}

	/**
	 * The keys follow parseCampaigns' output order, which the assertions expect to match the input
	 * order.
	 */
	private ArrayList<String> keys(String json, boolean encrypted) {
		ArrayList<String> keys = new ArrayList<String>();
		for (AdItem item : JsonParser.parseCampaigns(app, json, encrypted))
			keys.add(item.getContentsKey());
		return keys;
	}

	@Test
	public void resultReadsItsFieldsAndDefaultsOnNull() {
		ResultModel m = JsonParser.parseResult("{\"Result\":true,\"IsTest\":true,\"ResultCode\":3,\"ResultMsg\":\"ok\"}");
		assertTrue(m.isResult());
		assertTrue(m.isTest());
		assertEquals(3, m.getResultCode());
		// A null body yields a default model with Result false, not null.
		assertFalse(JsonParser.parseResult(null).isResult());
		// A missing key gives the empty string, and a numeric value comes back as its text.
		assertEquals("", JsonParser.getJsonString("{\"a\":1}", "b"));
		assertEquals("1", JsonParser.getJsonString("{\"a\":1}", "a"));
	}

	@Test
	public void targetListNeedsOneInstalledPackage() {
		// TargetPackageName is a comma list with trimmed entries. hit matches its second entry
		// after the space, and miss matches nothing. A list of only blanks drops the item, while
		// ",," keeps it.
		String json = "[" + item("hit", "{\"TargetPackageName\":\"com.none, com.installed.app\"}") + ","
				+ item("miss", "{\"TargetPackageName\":\"com.none\"}") + ","
				+ item("blank", "{\"TargetPackageName\":\" , \"}") + ","
				+ item("commas", "{\"TargetPackageName\":\",,\"}") + "]";
		assertEquals(java.util.Arrays.asList("hit", "commas"), keys(json, false));
	}

	@Test
	public void detargetListDropsItemsWithAnInstalledPackage() {
		// Any installed entry in DetargetPackageName removes the item; with none installed, the
		// item is kept.
		String json = "[" + item("out", "{\"DetargetPackageName\":\"com.none,com.installed.app\"}") + ","
				+ item("in", "{\"DetargetPackageName\":\"com.none\"}") + "]";
		assertEquals(java.util.Arrays.asList("in"), keys(json, false));
	}

	@Test
	public void installTypesOnlyWhileNotInstalledAndEncryptedOnlyViewTypeZero() {
		// Types 6 and 7 are kept only while their PackageName is not installed, so installed7 is
		// dropped. An item with no RewardCampaignInfo is still kept.
		String json = "[" + item("installed7", "{\"Type\":7,\"PackageName\":\"com.installed.app\"}") + ","
				+ item("new6", "{\"Type\":6,\"PackageName\":\"com.none\"}") + ","
				+ "{\"ContentsKey\":\"view1\",\"ViewType\":1}" + ","
				+ item("web", "{\"Type\":0}") + "]";
		assertEquals(java.util.Arrays.asList("new6", "view1", "web"), keys(json, false));
		// With encrypted set to true, items whose ViewType is non-zero, here view1, are also
		// dropped.
		assertEquals(java.util.Arrays.asList("new6", "web"), keys(json, true));
	}

	@Test
	public void brokenItemIsSkippedAndNullPushNumbersAreLeftOut() {
		// A ViewType that is not a number makes item x fail, and only that item is skipped. A null
		// InhouseEventNo is left out without breaking item b.
		String json = "[{\"ContentsKey\":\"a\"},{\"ContentsKey\":\"b\",\"InHousePush\":{\"InhouseEventNo\":null}},"
				+ "{\"ContentsKey\":\"x\",\"ViewType\":\"wide\"},{\"ContentsKey\":\"c\"}]";
		assertEquals(java.util.Arrays.asList("a", "b", "c"), keys(json, false));
	}

	@Test
	public void campaignsComeFromVideoInfoOrType16() {
		String json = "[" + item("video", "{\"Type\":16,\"VideoInfo\":{\"ADType\":1}}") + ","
				+ "{\"ContentsKey\":\"n16\",\"AppName\":\"Name\",\"NonrewardCampaignInfo\":{\"Type\":16,\"ADType\":2}}]";
		// The first item takes its campaign from VideoInfo, with the outer contents key copied
		// onto it. The second builds its campaign from a NonrewardCampaignInfo of Type 16.
		ArrayList<AdItem> items = JsonParser.parseCampaigns(app, json, false);
		assertEquals(1, items.get(0).getCampaign().getAdType());
		assertEquals("video", items.get(0).getCampaign().getContentsKey());
		assertEquals(2, items.get(1).getCampaign().getAdType());
		assertEquals(16, items.get(1).getCampaignType());
	}

	@Test
	public void contentsLimitAndRewardHistory() {
		// Contents is kept as raw JSON text, while ValidDateTimeTicks and RPL are read as longs.
		ContentsModel contents = JsonParser.parseContents("{\"Contents\":[],\"ValidDateTimeTicks\":5,\"RPL\":2}");
		assertEquals("[]", contents.getContents());
		assertEquals(5L, contents.getValidDateTimeTicks());
		assertEquals(2L, contents.getRpl());
		// Unparsable input gives null here, unlike parseResult, which returns a default model.
		assertNull(JsonParser.parseContents("not json"));

		LimitModel limit = JsonParser.parseLimit("{\"CPH\":4,\"RPL\":9}");
		assertEquals(4, limit.getCph());
		assertEquals(9L, limit.getRpl());

		// Point stays a string, while Gauge is read as an int.
		RewardHistoryModel history = JsonParser.parseRewardHistory("{\"Point\":\"12\",\"Unit\":\"P\",\"Gauge\":3}");
		assertEquals("12", history.getPoint());
		assertEquals(3, history.getGauge());
	}
}
