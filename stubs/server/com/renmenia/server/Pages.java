// Stand-in for the app's server, written for this project: the small HTML pages its web views
// open: help topics /help/help{1..4}/lan/{cn|ft|en}, /about/us?lang= and the knowledge page
// /list.html.
package com.renmenia.server;

import com.renmenia.server.StubServer.Reply;
import com.renmenia.server.StubServer.Req;

import static com.renmenia.server.StubServer.tr;

final class Pages {
	private Pages() {
	}

	/** The page for the request, or null when there is none. */
	static Reply page(Req r) {
		if (r.seg.length == 4 && r.seg(0).equals("help") && r.seg(2).equals("lan")) {
			return help(r.seg(1), r.seg(3));
		}
		if (r.seg.length == 2 && r.seg(0).equals("about") && r.seg(1).equals("us")) {
			String lang = r.q("lang");
			return StubServer.html(tr(lang, "关于我们", "關於我們", "About us"), tr(lang,
					"<p>本应用通过蓝牙体温计持续监测孩子的体温，在发烧、踢被和尿湿时提醒家长，并保存体温历史、用药和物理降温记录。</p>",
					"<p>本應用通過藍牙體溫計持續監測孩子的體溫，在發燒、踢被和尿濕時提醒家長，並保存體溫歷史、用藥和物理降溫記錄。</p>",
					"<p>This app watches a child's temperature through a Bluetooth thermometer, alerts the parents on fever, a kicked-off quilt or a wet nappy, and keeps the temperature history with medicine and cooling records.</p>"));
		}
		if (r.seg.length == 1 && r.seg(0).equals("list.html")) {
			return StubServer.html("育儿知识",
					"<ul><li><b>什么是发烧</b>：腋下体温 37.6℃ 及以上即为发热，38.5℃ 以上为高热。</li>"
							+ "<li><b>何时就医</b>：3 个月以下婴儿发热、高热持续超过 24 小时、精神差或抽搐时，应及时就医。</li>"
							+ "<li><b>物理降温</b>：减少衣物，温水擦浴，多喝水；不要用酒精擦身。</li>"
							+ "<li><b>夜间护理</b>：保持室温 24~26℃，注意孩子是否踢被、尿湿。</li></ul>");
		}
		return null;
	}

	private static Reply help(String topic, String lan) {
		switch (topic) {
		case "help1":
			return StubServer.html(tr(lan, "体温计的使用", "體溫計的使用", "Using the thermometer"), tr(lan,
					"<p>将体温计贴在孩子腋下，打开手机蓝牙，在首页下拉搜索并连接设备。连接后每隔几秒上传一次体温，断开后设备中的数据会在下次连接时补传。</p>",
					"<p>將體溫計貼在孩子腋下，打開手機藍牙，在首頁下拉搜索並連接設備。連接後每隔幾秒上傳一次體溫，斷開後設備中的數據會在下次連接時補傳。</p>",
					"<p>Put the thermometer under the child's arm, turn on Bluetooth and pull down on the home screen to find and connect it. Readings come every few seconds; readings taken while disconnected are sent at the next connection.</p>"));
		case "help2":
			return StubServer.html(tr(lan, "体温", "體溫", "Body temperature"), tr(lan,
					"<p>腋下体温 36~37.5℃ 为正常，37.6℃ 及以上为发热。体温达到您设定的提醒温度时，应用会响铃并推送提醒。</p>",
					"<p>腋下體溫 36~37.5℃ 為正常，37.6℃ 及以上為發熱。體溫達到您設定的提醒溫度時，應用會響鈴並推送提醒。</p>",
					"<p>An underarm temperature of 36 to 37.5°C is normal; 37.6°C and above is a fever. When it reaches the alert line you set, the app rings and sends an alert.</p>"));
		case "help3":
			return StubServer.html(tr(lan, "穿衣", "穿衣", "Clothing"), tr(lan,
					"<p>根据体温计测得的环境温度和湿度给出穿衣建议：孩子出汗、湿度升高时减少衣物，环境温度下降时注意加盖被子。</p>",
					"<p>根據體溫計測得的環境溫度和濕度給出穿衣建議：孩子出汗、濕度升高時減少衣物，環境溫度下降時注意加蓋被子。</p>",
					"<p>Clothing advice follows the room temperature and humidity the thermometer measures: fewer clothes when the child sweats and humidity rises, a quilt when the room cools down.</p>"));
		case "help4":
			return StubServer.html(tr(lan, "环境", "環境", "Environment"), tr(lan,
					"<p>孩子睡眠时室温宜保持在 24~26℃，湿度 40%~60%。环境温度骤降可能是踢开了被子，湿度骤升可能是尿湿了。</p>",
					"<p>孩子睡眠時室溫宜保持在 24~26℃，濕度 40%~60%。環境溫度驟降可能是踢開了被子，濕度驟升可能是尿濕了。</p>",
					"<p>While the child sleeps keep the room at 24 to 26°C and 40 to 60% humidity. A sudden drop in temperature may mean a kicked-off quilt, a sudden rise in humidity a wet nappy.</p>"));
		default:
			return null;
		}
	}
}
