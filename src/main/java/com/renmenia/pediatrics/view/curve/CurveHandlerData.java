/*
 * Turns temperature and humidity readings into Android Path objects for a curve view, either from
 * the live sample feed or from a fetched history window, and hands them to a UICall listener. One
 * shared instance runs a worker thread. Its run loop takes CurveData requests from DataStorage and
 * dispatches on each request's drawMode. History uses two network calls: the grouped readings are
 * queued as a HISTORY request, then the convulsion list comes back and queues a REFRESH_HISTORY
 * request that redraws with markers. The network callbacks, the worker thread and the public
 * getters share fields such as resultList, historyCvList, jinJuePoints, hour and breakMiu.
 */
package com.renmenia.pediatrics.view.curve;

import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.BriefTemperature;
import com.renmenia.pediatrics.net.model.Convulsion;
import com.renmenia.pediatrics.net.response.GetConvulsionResponse;
import com.renmenia.pediatrics.net.response.GetDailyGroupHistoryResponse;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.view.curve.CurveConfig.DrawMode;
import com.renmenia.pediatrics.view.curve.PathData.JinJuePoint;

import java.util.ArrayList;
import java.util.List;

public class CurveHandlerData implements Runnable {

	/**
	 * Holds the single instance that getInstance hands out.
	 */
	private static CurveHandlerData curveHanderData;
	private UICall call;
	private Thread thread;
	private DataStorage dataStorage;
	// 断线的间隔，大于等于这个值就会断开
	private int breakMiu = 10 * 60 * 1000;
	/**
	 * Whole hours in the current history window, set by getHistoryData. Above 1, buckets are 10
	 * minutes wide instead of 5 in handlerHistoryData and findHistoryJinJuePoint.
	 */
	int hour;
	/**
	 * Sampling time of the newest reading already reported through realTimeData. -1 means none
	 * yet, so the first reading is always reported.
	 */
	long samplingTime = -1;
	// 线程是否运行
	private volatile boolean run = false;
	// 实时数据的集合
	private List<CurveData> realTimeList;
	/**
	 * Convulsions used to flag the live readings. Only findRealJinJuePoint replaces it, and only
	 * with a non-empty list.
	 */
	private List<Convulsion> cvList;
	/**
	 * Convulsions for the history window. Each new request clears it, and getConvulsion's result
	 * replaces it.
	 */
	private List<Convulsion> historyCvList;
	/**
	 * History markers, rebuilt by findHistoryJinJuePoint and attached by createHistoryPath as they
	 * stand at that moment.
	 */
	private List<JinJuePoint> jinJuePoints;
	// 曲线最后的点
	private PointF tempLast = null;
	/**
	 * Only createHistoryPath sets these last points, and they keep their values until the next
	 * history path is built.
	 */
	private PointF humidityLast = null;
	CurveConfig config = CurveConfig.getInstance();
	/**
	 * Holds one reading per time bucket for the history window. Each handlerHistoryData call
	 * replaces it, and getLastData and the marker search read it.
	 */
	List<BriefTemperature> resultList;
	/**
	 * Type tags that tell the listener what each PathData is. Both path builders order them: fill,
	 * clear, humidity, temperature, then markers.
	 */
	public static final int PATH_TYPE_CLEAR = 1;// 清除的区域
	public static final int PATH_TYPE_FILL = 2;
	public static final int PATH_TYPE_TEMP = 3;
	public static final int PATH_TYPE_HUMIDITY = 4;
	public static final int PATH_TYPE_JINJUE = 5;

	private CurveHandlerData() {
		dataStorage = DataStorage.getInstance();
		realTimeList = new ArrayList<CurveData>();
		cvList = new ArrayList<Convulsion>();
		historyCvList = new ArrayList<Convulsion>();
		jinJuePoints = new ArrayList<PathData.JinJuePoint>();
		resultList = new ArrayList<BriefTemperature>();
	}

	/**
	 * Creates the instance lazily on the first call, with no locking. Later calls return the same
	 * object.
	 */
	public static CurveHandlerData getInstance() {
		if (curveHanderData == null) {
			curveHanderData = new CurveHandlerData();
		}
		return curveHanderData;
	}

	/**
	 * 开启
	 */
	public void startHandlerData() {
		// The run flag stops a second call from starting another worker while one is still
		// looping.
		if (!run) {
			run = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	/**
	 * 停止
	 */
	public void stopHandlerData() {
		if (run) {
			// Clearing the flag ends the loop after its current pass. The thread is not
			// interrupted, so a pass already in progress finishes first.
			run = false;
			thread = null;
		}
	}

	public void run() {
		while (run) {
			// A null result just goes round the loop again.
			CurveData data = dataStorage.consume();
			if (data != null) {
				// 实时view中来的数据
				if (data.drawMode == DrawMode.REALTIME) {
					// REALTIME and REFRESH_REAL_TIME requests carry no readings. Both rebuild from
					// App's latest samples.
					handlerRealTimeData();
					continue;
				}
				// 历史view来的数据
				if (data.drawMode == DrawMode.HISTORY) {
					// 保证队列里面的数据是同一个时间位移的
					if (data.historyTime == config.historyTime) {
						// A HISTORY request tagged with a different window length than
						// config.historyTime is dropped. It is drawn only if config.historyTime
						// equals the minutes passed to getHistoryData.
						handlerHistoryData(data.briefTemperatures);
					}
					continue;
				}
				if (data.drawMode == DrawMode.REFRESH_HISTORY) {
					// Queued after the convulsions arrive. It redraws from the stored resultList
					// without new readings.
					refreshHistroData();
					continue;
				}
				if (data.drawMode == DrawMode.REFRESH_REAL_TIME) {
					handlerRealTimeData();
					continue;
				}
			}
		}
	}

	/**
	 * In REALTIME mode, returns the newest live CurveData. In HISTORY mode, returns a new
	 * CurveData holding the clamped values of the last bucket. In any other mode, or when the list
	 * is empty, it returns null.
	 */
	public CurveData getLastData() {
		CurveData curveData = null;
		if (config.drawMode == DrawMode.REALTIME) {
			if (!realTimeList.isEmpty()) {
				curveData = realTimeList.get(realTimeList.size() - 1);
			}
		} else if (config.drawMode == DrawMode.HISTORY) {
			if (!resultList.isEmpty()) {
				curveData = new CurveData();
				curveData.setTemp((float) resultList.get(resultList.size() - 1).temperature);
				curveData.setHumidity((float) resultList.get(resultList.size() - 1).humidity);
			}
		}
		return curveData;
	}

	public int getRealTimeListSize() {
		return realTimeList.size();
	}

	public PointF getTempLast() {
		return tempLast;
	}

	public PointF getHumidityLast() {
		return humidityLast;
	}

	/**
	 * 将从采样中来的新数据保存到队列
	 */
	private void handlerRealTimeData() {
		// The list is rebuilt from the newest readings in every mode.
		realTimeList.clear();

		// Works on a shallow copy, so the trimming below leaves App's list untouched. The cast
		// relies on lastRealtimeDatas being an ArrayList.
		ArrayList<ISamplingData> dataTmp = (ArrayList<ISamplingData>) App.getInstance().lastRealtimeDatas.clone();
		// 过滤数据
		while (dataTmp.size() > (config.pointCount + 1)) {
			dataTmp.remove(0);
		}
		CurveData data = null;
		for (ISamplingData snapshotData : dataTmp) {
			data = new CurveData();
			data.setHumidity((float) snapshotData.getHumidity());
			data.setTemp((float) snapshotData.getShowTemperature());
			data.setSamplingData(snapshotData);
			realTimeList.add(data);
		}

		// Flags convulsion start and end on the freshly built CurveData objects. Flags from the
		// previous pass are gone because the list was rebuilt.
		findRealJinJuePoint(cvList);

		if (call != null && !realTimeList.isEmpty()) {
			CurveData test = realTimeList.get(realTimeList.size() - 1);
			// The newest sample is reported only when its sampling time is later than the last one
			// reported. Repeated refresh passes over unchanged data therefore send nothing.
			if (samplingTime == -1) {
				samplingTime = test.getSamplingData().getSamplingTime();
				call.realTimeData((float) test.getSamplingData().getShowTemperature(), (float) test.getSamplingData().getHumidity(), test.getSamplingData().getSamplingTime(), (float) test.getSamplingData().getEnvTemp());
			} else {
				if (samplingTime < test.getSamplingData().getSamplingTime()) {
					samplingTime = test.getSamplingData().getSamplingTime();
					call.realTimeData((float) test.getSamplingData().getShowTemperature(), (float) test.getSamplingData().getHumidity(), test.getSamplingData().getSamplingTime(), (float) test.getSamplingData().getEnvTemp());
				}
			}
		}

		// 创建实时曲线path
		if (config.drawMode == DrawMode.REALTIME || config.drawMode == DrawMode.REFRESH_REAL_TIME) {
			// Paths are built in both live modes, but createRealTimePath only delivers them in
			// REALTIME.
			createRealTimePath();
		}
	}

	/**
	 * 创建实时曲线路径
	 */
	private void createRealTimePath() {
		// With no samples, neither a path nor a callback is produced.
		if (realTimeList.isEmpty() || realTimeList == null) {
			return;
		}
		// 每一个点需要走的像素
		float itemWidth = (config.drawWidth / config.pointCount);
		// 要绘画的点集合
		List<PointF> pointTempList = new ArrayList<PointF>();
		List<PointF> pointHumidityList = new ArrayList<PointF>();
		float tempMax = 0;
		// 点和path的转换
		PointF pointTemp;
		PointF pointHumidity;
		// 温度的路径
		Path tempPath = new Path();
		// 湿度的路径
		Path humidityPath = new Path();
		// 惊厥的路径
		List<PathData.JinJuePoint> jinjueList = new ArrayList<PathData.JinJuePoint>();

		CurveData data;
		// x steps by index, itemWidth pixels per sample from the left padding. For example,
		// drawWidth 600 with pointCount 60 gives 10 pixels.
		for (int i = 0; i < realTimeList.size(); i++) {
			// A value equal to maxTemp lands at y = 0.2 * lineTotalHeight, and each degree lower
			// moves it down lineTotalHeight / 10. For example, maxTemp 42, reading 38 and
			// lineTotalHeight 500 give (4.2 + 0.2 - 3.8) * 500 = 300. Humidity works the same way
			// in hundredths.
			data = realTimeList.get(i);
			pointTemp = new PointF();
			pointHumidity = new PointF();
			// 设置x坐标
			pointTemp.x = config.getPadingLeft() + (i * itemWidth);
			// 设置y坐标
			pointTemp.y = (float) ((config.maxTemp / 10f + 0.2f - data.getTemp() / 10f) * config.lineTotalHeight);
			// 设置x坐标
			pointHumidity.x = config.getPadingLeft() + (i * itemWidth);
			// 设置y坐标
			pointHumidity.y = (float) ((config.maxHumidity / 100f + 0.2f - data.getHumidity() / 100f) * config.lineTotalHeight);

			// The first and last points are added twice, so n samples give n + 2 list entries. The
			// spline needs a neighbour before and after each interval, and the copies let it cover
			// the first and last intervals. A single sample gives two copies and no interval, so
			// its paths hold only a moveTo.
			if (i == 0) {
				pointTempList.add(pointTemp);
				pointHumidityList.add(pointHumidity);
			} else if (i == (realTimeList.size() - 1)) {
				pointTempList.add(pointTemp);
				pointHumidityList.add(pointHumidity);
			}
			pointTempList.add(pointTemp);
			pointHumidityList.add(pointHumidity);
			// 获取最高点的值
			if (tempMax <= data.getTemp()) {
				tempMax = data.getTemp();
			}
		}
		PointF p0 = pointTempList.get(0);
		tempPath.moveTo(p0.x, p0.y);
		PointF p00 = pointHumidityList.get(0);
		humidityPath.moveTo(p00.x, p00.y);
		// Each pass draws the interval from cp1 to cp2 as a uniform Catmull-Rom spline, with cp0
		// and cp3 as neighbours. j stops before size - 2 so cp3 exists, which gives n - 1
		// intervals for n samples.
		for (int j = 1; j < pointTempList.size() - 2; j++) {
			PointF cp0 = pointTempList.get(j - 1);
			PointF cp1 = pointTempList.get(j);
			PointF cp2 = pointTempList.get(j + 1);
			PointF cp3 = pointTempList.get(j + 2);
			float x, y;
			float t;
			float t2;
			float t3;
			// t runs from 1/itemWidth to just under 1 in steps of 0.3/itemWidth. An itemWidth of
			// 10 gives about 30 line segments per interval. t = 0 is never sampled, so each
			// interval begins where the previous one left off.
			for (float pix = 1; pix < itemWidth; pix += 0.3f) {
				t = (float) pix * (1f / (float) itemWidth);
				t2 = t * t;
				t3 = t2 * t;
				PointF pi = new PointF();
				x = (float) (0.5 * ((2 * cp1.x) + (cp2.x - cp0.x) * t + (2 * cp0.x - 5 * cp1.x + 4 * cp2.x - cp3.x) * t2 + (3 * cp1.x - cp0.x - 3 * cp2.x + cp3.x) * t3));
				y = (float) (0.5 * ((2 * cp1.y) + (cp2.y - cp0.y) * t + (2 * cp0.y - 5 * cp1.y + 4 * cp2.y - cp3.y) * t2 + (3 * cp1.y - cp0.y - 3 * cp2.y + cp3.y) * t3));
				pi.x = x;
				pi.y = y;
				// Spline overshoot below the plot bottom is held at ViewHeight minus the bottom
				// padding. Temperature overshoot upward is kept as is.
				if (pi.y > (config.ViewHeight - config.getPadingBottom())) {
					pi.y = (float) (config.ViewHeight - config.getPadingBottom());
				}
				tempPath.lineTo(pi.x, pi.y);
			}
		}
		for (int j = 1; j < pointHumidityList.size() - 2; j++) {
			PointF cp0 = pointHumidityList.get(j - 1);
			PointF cp1 = pointHumidityList.get(j);
			PointF cp2 = pointHumidityList.get(j + 1);
			PointF cp3 = pointHumidityList.get(j + 2);
			float x, y;
			float t;
			float t2;
			float t3;
			for (float pix = 1; pix < itemWidth; pix += 0.3f) {
				t = (float) pix * (1f / (float) itemWidth);
				t2 = t * t;
				t3 = t2 * t;
				PointF pi = new PointF();
				x = (float) (0.5 * ((2 * cp1.x) + (cp2.x - cp0.x) * t + (2 * cp0.x - 5 * cp1.x + 4 * cp2.x - cp3.x) * t2 + (3 * cp1.x - cp0.x - 3 * cp2.x + cp3.x) * t3));
				y = (float) (0.5 * ((2 * cp1.y) + (cp2.y - cp0.y) * t + (2 * cp0.y - 5 * cp1.y + 4 * cp2.y - cp3.y) * t2 + (3 * cp1.y - cp0.y - 3 * cp2.y + cp3.y) * t3));
				pi.x = x;
				pi.y = y;
				if (pi.y > (config.ViewHeight - config.getPadingBottom())) {
					pi.y = (float) (config.ViewHeight - config.getPadingBottom());
				}
				// Humidity is also kept no higher than 0.2 * lineTotalHeight, the y at which
				// maxHumidity sits.
				if (pi.y < config.lineTotalHeight * 0.2f) {
					pi.y = config.lineTotalHeight * 0.2f;
				}
				humidityPath.lineTo(pi.x, pi.y);
			}
		}
		// The fill copies the temperature curve and closes it down to the bottom edge at the last
		// point's x, then back along the bottom to the left padding. The result is the area under
		// the curve.
		Path layerPath = new Path(tempPath);
		layerPath.lineTo(pointTempList.get(pointTempList.size() - 1).x, (float) (config.ViewHeight - config.getPadingBottom()));
		layerPath.lineTo(config.getPadingLeft(), (float) (config.ViewHeight - config.getPadingBottom()));

		// The clear shape runs up from the bottom just inside the left axis line to divideY,
		// across to just inside the right axis line, and back down. It is not closed explicitly.
		Path clearPath = new Path();
		clearPath.moveTo(config.getPadingLeft() + config.getTempLeftLineWidth(), (float) (config.ViewHeight - config.getPadingBottom()));
		clearPath.lineTo(config.getPadingLeft() + config.getTempLeftLineWidth(), config.divideY);
		clearPath.lineTo(config.ViewWidth - config.getPadingRight() - config.getHumidityRightLineWidth(), config.divideY);
		clearPath.lineTo(config.ViewWidth - config.getPadingRight() - config.getHumidityRightLineWidth(), (float) (config.ViewHeight - config.getPadingBottom()));

		PathData layerData = new PathData();
		layerData.setPath(layerPath);
		layerData.setType(PATH_TYPE_FILL);

		PathData clearData = new PathData();
		clearData.setPath(clearPath);
		clearData.setType(PATH_TYPE_CLEAR);

		PathData tempData = new PathData();
		tempData.setPath(tempPath);
		tempData.setType(PATH_TYPE_TEMP);

		PathData humidityData = new PathData();
		humidityData.setPath(humidityPath);
		humidityData.setType(PATH_TYPE_HUMIDITY);

		// The listener receives the parts in this order: fill, clear, humidity, temperature.
		List<PathData> pathDatas = new ArrayList<PathData>();
		pathDatas.add(0, layerData);
		pathDatas.add(1, clearData);
		pathDatas.add(2, humidityData);
		pathDatas.add(3, tempData);

		if (!jinjueList.isEmpty()) {
			PathData jinjueData = new PathData();
			jinjueData.setType(PATH_TYPE_JINJUE);
			jinjueData.jinjueList = jinjueList;
			pathDatas.add(4, jinjueData);
		}

		// Paths go out only while config.drawMode is REALTIME. Under REFRESH_REAL_TIME they are
		// built but not sent.
		if (call != null) {
			if (config.drawMode == DrawMode.REALTIME) {
				call.drawCurve(pathDatas);
			}
		}
	}

	public void setCall(UICall call) {
		this.call = call;
	}

	/**
	 * Listener registered through setCall. Calls that come from the run loop arrive on the worker
	 * thread, not on the thread that registered it.
	 */
	public interface UICall {

		/**
		 * 绘制曲线
		 * 
		 * @param path
		 */
		void drawCurve(List<PathData> path);

		/**
		 * Receives the screen point of the highest history reading and its unclamped temperature.
		 */
		void drawTempInfo(float x, float y, float temp);

		/**
		 * 实时数据
		 * 
		 * @param temp
		 * @param humidity
		 * @param MM
		 * @param envTemp
		 */
		void realTimeData(float temp, float humidity, long MM, float envTemp);

	}

	public boolean isRun() {
		return run;
	}

	/**
	 * 获得历史数据
	 * 
	 * @param MM
	 * @param hour
	 * @param pointCount
	 */
	public void getHistoryTimeData(final int MM, int hour, int pointCount) {
		// Bucket width requested from the server: 10 minutes for windows longer than an hour,
		// otherwise 5. This matches the rounding in handlerHistoryData.
		final long offset;
		if (hour > 1) {
			offset = 10 * 60L * 1000L;
		} else {
			offset = 5 * 60L * 1000L;
		}
		// 查询范围比显示时长多五分钟
		final int begin = MM * 60 * 1000 + 5 * 60 * 1000;
		// begin is the window length plus five minutes, in milliseconds. For example, MM 60 gives
		// 3,900,000 ms. endTime therefore equals the current time.
		final long beginTime = System.currentTimeMillis() - begin;
		final long endTime = beginTime + begin;
		BLL.getInstance().getDailyGroupHistory(App.getInstance().getAccountId(), App.getInstance().getCurrentChildId(), beginTime, endTime, offset, new HttpModelHandler<GetDailyGroupHistoryResponse>() {
			@Override
			protected void onSuccess(GetDailyGroupHistoryResponse data, Response res) {
				Kit.logSuccess(res);
				// An unsuccessful response or a null list stops here: nothing is queued and no
				// convulsions are requested.
				if (data.isSuccess() && data.result != null) {
					Log.e("getOverview", "size:" + data.result.size());
					if (data.result.size() > 0) {
						// The old convulsions are dropped before the readings are queued. A
						// HISTORY pass that runs before getConvulsion replaces this list finds no
						// markers.
						historyCvList = new ArrayList<Convulsion>();
						CurveData curveData = new CurveData();
						curveData.drawMode = DrawMode.HISTORY;
						curveData.setBriefTemperatures(data.result);
						// Tagging the request with MM lets run discard it if the window length has
						// changed before it is processed.
						curveData.historyTime = MM;
						DataStorage.getInstance().product(curveData);
					}
					// Convulsions are requested for the same range even when the reading list is
					// empty.
					getConvulsion(beginTime, endTime);
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getDailyGroupHistory", res);
				App.getInstance().showToastForNetEx(res);
			}
		});
	}

	public void getHistoryData(int hourTime) {
		// hourTime is in minutes. 240 gives hour 4, a pointCount of 24 (10-minute buckets) and a
		// 30-minute break gap. 60 gives hour 1, a pointCount of 12 (5-minute buckets) and a
		// 10-minute gap.
		hour = hourTime / 60;
		if (hour > 1) {
			config.pointCount = hourTime / 10;
			breakMiu = 30 * 60 * 1000;
		} else {
			config.pointCount = hourTime / 5;
			breakMiu = 10 * 60 * 1000;
		}
		// Clearing here makes the next draw show no markers until the new convulsions arrive.
		historyCvList.clear();
		getHistoryTimeData(hourTime, hour, (int) config.pointCount);
	}

	/**
	 * 处理历史数据，每组取温度最高的点
	 * 
	 * @param list
	 */
	private void handlerHistoryData(ArrayList<ArrayList<BriefTemperature>> list) {
		resultList = new ArrayList<BriefTemperature>();
		// co is the bucket width in milliseconds, matching the offset that getHistoryTimeData
		// requested.
		long co = 5 * 60 * 1000;
		if (hour > 1) {
			co = 10 * 60 * 1000;
		}
		for (int i = 0; i < list.size(); i++) {
			ArrayList<BriefTemperature> tem = list.get(i);
			BriefTemperature tmp = null;
			// Keeps the highest temperature in the group. Because the test is <=, a later equal
			// reading replaces an earlier one.
			for (BriefTemperature data : tem) {
				if (tmp == null) {
					tmp = data;
				}
				if (tmp.temperature <= data.temperature) {
					tmp = data;
				}
			}
			// Rounds the time down to the start of its bucket so it can be compared with
			// convulsion buckets. For example, with 5-minute buckets, 700,000 ms becomes 600,000.
			tmp.measureTime = (tmp.measureTime / co) * co;
			resultList.add(tmp);
		}

		// As for live data, keeps at most pointCount + 1 buckets by dropping the oldest.
		while (resultList.size() > (config.pointCount + 1)) {
			resultList.remove(0);
		}

		for (BriefTemperature briefTemperature : resultList) {
			// The raw value is saved in oldTemperature before clamping. Curve y uses temperature
			// clamped to 34–42 and humidity clamped to 20–100, while the maximum label uses the
			// raw value. The objects from the response are changed in place.
			briefTemperature.oldTemperature = briefTemperature.temperature;
			if (briefTemperature.temperature < 34) {
				briefTemperature.temperature = 34;
			}
			if (briefTemperature.temperature > 42) {
				briefTemperature.temperature = 42;
			}
			if (briefTemperature.humidity < 20) {
				briefTemperature.humidity = 20;
			}
			if (briefTemperature.humidity > 100) {
				briefTemperature.humidity = 100;
			}
		}
		// Markers are rebuilt before the path because createHistoryPath attaches jinJuePoints as
		// they stand at that moment.
		findHistoryJinJuePoint(historyCvList);
		createHistoryPath(resultList);
	}

	public void refreshHistroData() {
		// Redraws only when both readings and convulsions are present. Otherwise the last drawing
		// stays.
		if (!resultList.isEmpty() && !historyCvList.isEmpty()) {
			findHistoryJinJuePoint(historyCvList);
			createHistoryPath(resultList);
		}
	}

	/**
	 * 创建历史曲线路径
	 */
	private void createHistoryPath(List<BriefTemperature> resultList) {
		if (resultList == null) {
			return;
		}
		// 每一个点需要走的像素
		float itemWidth = (config.drawWidth / config.pointCount);
		// 要绘画的点集合
		long startTime = resultList.get(0).measureTime;
		// x comes from measureTime relative to the first reading through getTimeToX. Gaps in time
		// therefore show as gaps in x, not as equal steps.
		List<CurvePointF> pointTempList = new ArrayList<CurvePointF>();
		List<CurvePointF> pointHumidityList = new ArrayList<CurvePointF>();
		// 需要画路径中的闭合形状的路径
		List<Path> layerList = new ArrayList<Path>();
		// 湿度的路径
		List<Path> humidityPathList = new ArrayList<Path>();
		List<Path> tempPathList = new ArrayList<Path>();
		float tempMax = 0;
		// The temperature point of the highest raw reading, used for the drawTempInfo label.
		CurvePointF tempMaxPoint = null;
		// 点和path的转换
		CurvePointF pointTemp;
		CurvePointF pointHumidity;
		// 温度的路径
		Path tempPath = new Path();
		// 湿度的路径
		Path humidityPath = new Path();
		// A single reading gives one point, which is also the last point and the maximum.
		if (resultList.size() == 1) {
			pointTemp = new CurvePointF();
			pointHumidity = new CurvePointF();
			BriefTemperature newResult = resultList.get(0);
			// 温度
			pointTemp.pointF = new PointF();
			pointTemp.pointF.x = config.getPadingLeft() + getTimeToX(newResult.measureTime, startTime);
			pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - newResult.temperature / 10f) * config.lineTotalHeight);
			// 湿度
			pointHumidity.pointF = new PointF();
			pointHumidity.pointF.x = config.getPadingLeft() + getTimeToX(newResult.measureTime, startTime);
			pointHumidity.pointF.y = (float) ((config.maxHumidity / 100f + 0.2f - newResult.humidity / 100f) * config.lineTotalHeight);

			pointTempList.add(pointTemp);
			pointHumidityList.add(pointHumidity);
			// 设置曲线最后的点
			tempLast = pointTemp.pointF;
			humidityLast = pointHumidity.pointF;

			tempMax = (float) newResult.oldTemperature;
			tempMaxPoint = pointTemp;
		}
		// Each pass adds point i, and the first pass adds point 0 as well, so each list ends with
		// one entry per reading. pointTemp1 is a temperature-only copy of point i - 1, used only
		// to track the maximum.
		for (int i = 1; i < resultList.size(); i++) {
			pointTemp = new CurvePointF();
			pointHumidity = new CurvePointF();
			// 温度
			CurvePointF pointTemp1 = new CurvePointF();
			BriefTemperature newResult1 = resultList.get(i - 1);
			BriefTemperature newResult2 = resultList.get(i);

			// 温度
			pointTemp1.pointF = new PointF();
			pointTemp1.pointF.x = config.getPadingLeft() + getTimeToX(newResult1.measureTime, startTime);
			pointTemp1.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - newResult1.temperature / 10f) * config.lineTotalHeight);
			if (i - 1 == 0) {
				CurvePointF pointTemp0 = new CurvePointF();
				CurvePointF pointHumidity0 = new CurvePointF();
				BriefTemperature newResult3 = resultList.get(0);
				// 温度
				pointTemp0.pointF = new PointF();
				pointTemp0.pointF.x = config.getPadingLeft() + getTimeToX(newResult3.measureTime, startTime);
				pointTemp0.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - newResult3.temperature / 10f) * config.lineTotalHeight);
				// 湿度
				pointHumidity0.pointF = new PointF();
				pointHumidity0.pointF.x = config.getPadingLeft() + getTimeToX(newResult3.measureTime, startTime);
				pointHumidity0.pointF.y = (float) ((config.maxHumidity / 100f + 0.2f - newResult3.humidity / 100f) * config.lineTotalHeight);

				pointTempList.add(pointTemp0);
				pointHumidityList.add(pointHumidity0);
			}
			// 温度
			pointTemp.pointF = new PointF();
			pointTemp.pointF.x = config.getPadingLeft() + getTimeToX(newResult2.measureTime, startTime);
			pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - newResult2.temperature / 10f) * config.lineTotalHeight);
			// 湿度
			pointHumidity.pointF = new PointF();
			pointHumidity.pointF.x = config.getPadingLeft() + getTimeToX(newResult2.measureTime, startTime);
			pointHumidity.pointF.y = (float) ((config.maxHumidity / 100f + 0.2f - newResult2.humidity / 100f) * config.lineTotalHeight);

			// A gap of at least breakMiu flags the later point so the curve restarts there. For
			// example, with a 10-minute breakMiu, readings at 0 and 15 minutes are split.
			if ((newResult2.measureTime - newResult1.measureTime) >= breakMiu) {
				pointTemp.isBreak = true;
				pointHumidity.isBreak = true;
			}
			pointTempList.add(pointTemp);
			pointHumidityList.add(pointHumidity);

			// The maximum uses the raw oldTemperature. The strict < keeps the earliest of equal
			// maxima, and because tempMax starts at 0, any positive reading replaces it.
			if (tempMax < (float) newResult1.oldTemperature) {
				tempMax = (float) newResult1.oldTemperature;
				tempMaxPoint = pointTemp1;
			}

			if (tempMax < (float) newResult2.oldTemperature) {
				tempMax = (float) newResult2.oldTemperature;
				tempMaxPoint = pointTemp;
			}
			// 设置曲线最后的点
			if (i == resultList.size() - 1) {
				tempLast = pointTemp.pointF;
				humidityLast = pointHumidity.pointF;
			}
		}

		// Splits the points into runs: a flagged point closes the current run and starts the next.
		// For example, A B C D with C flagged gives [A, B] and [C, D]. Point 0 is never flagged,
		// so the first run always holds a point.
		List<List<CurvePointF>> tempBreakList = new ArrayList<List<CurvePointF>>();
		List<List<CurvePointF>> humidityBreakList = new ArrayList<List<CurvePointF>>();

		List<CurvePointF> temp = new ArrayList<CurvePointF>();
		List<CurvePointF> humidity = new ArrayList<CurvePointF>();

		for (int i = 0; i < pointTempList.size(); i++) {
			CurvePointF curvePointF = pointTempList.get(i);
			if (curvePointF.isBreak) {
				tempBreakList.add(temp);
				temp = new ArrayList<CurvePointF>();
				temp.add(curvePointF);
			} else {
				temp.add(curvePointF);
			}
		}
		if (!temp.isEmpty()) {
			tempBreakList.add(temp);
		}

		for (int i = 0; i < pointHumidityList.size(); i++) {
			CurvePointF curvePointF = pointHumidityList.get(i);
			if (curvePointF.isBreak) {
				humidityBreakList.add(humidity);
				humidity = new ArrayList<CurvePointF>();
				humidity.add(curvePointF);
			} else {
				humidity.add(curvePointF);
			}
		}
		if (!humidity.isEmpty()) {
			humidityBreakList.add(humidity);
		}

		for (int i = 0; i < tempBreakList.size(); i++) {
			List<CurvePointF> list = tempBreakList.get(i);
			// A run of one point becomes a fresh path with a horizontal dash 2 dp long and a fill
			// under it. No spline is drawn for it.
			if (list.size() == 1) {
				tempPath = new Path();
				tempPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
				tempPath.lineTo(list.get(0).pointF.x + config.dip2px(2.0F), list.get(0).pointF.y);

				Path layerPath = new Path(tempPath);
				layerPath.lineTo(list.get(list.size() - 1).pointF.x, (float) (config.ViewHeight - config.getPadingBottom()));
				layerPath.lineTo(list.get(0).pointF.x, (float) (config.ViewHeight - config.getPadingBottom()));

				layerList.add(layerPath);
				tempPathList.add(tempPath);
			} else if (list.size() >= 2) {
				CurvePointF curvePointF = list.get(0);
				CurvePointF curvePointF2 = list.get(list.size() - 1);
				CurvePointF curvePointFTemp = new CurvePointF();
				curvePointFTemp.pointF = curvePointF.pointF;

				CurvePointF curvePointFTemp2 = new CurvePointF();
				curvePointFTemp2.pointF = curvePointF2.pointF;
				list.add(0, curvePointFTemp);
				list.add(list.size(), curvePointFTemp2);
			}
			// Multi-point runs keep adding to the same tempPath, each starting a new contour with
			// moveTo, so one Path object can hold several runs.
			if (!list.isEmpty()) {
				tempPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
			}
			// startDivid turns on the first time the curve rises above divideY (a smaller y). From
			// then on the fill follows the curve.
			boolean startDivid = false;
			Path layerPath = new Path();
			for (int j = 1; j < list.size() - 2; j++) {
				CurvePointF cp0 = list.get(j - 1);
				CurvePointF cp1 = list.get(j);
				CurvePointF cp2 = list.get(j + 1);
				CurvePointF cp3 = list.get(j + 2);
				float x, y;
				float t;
				float t2;
				float t3;
				PointF p0 = new PointF();
				PointF p1 = new PointF();
				PointF p2 = new PointF();
				PointF p3 = new PointF();

				p0 = cp0.pointF;
				p1 = cp1.pointF;
				p2 = cp2.pointF;
				p3 = cp3.pointF;
				for (float pix = 1; pix < itemWidth; pix += 0.3f) {
					t = (float) pix * (1f / (float) itemWidth);
					t2 = t * t;
					t3 = t2 * t;
					PointF pi = new PointF();
					x = (float) (0.5 * ((2 * p1.x) + (p2.x - p0.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3));
					y = (float) (0.5 * ((2 * p1.y) + (p2.y - p0.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3));
					pi.x = x;
					pi.y = y;
					if (pi.y > (config.ViewHeight - config.getPadingBottom())) {
						pi.y = (float) (config.ViewHeight - config.getPadingBottom());
					}
					// Temperature is held between the bottom edge and 0.2 * lineTotalHeight, the y
					// that corresponds to maxTemp.
					if (pi.y < config.lineTotalHeight * 0.2f) {
						pi.y = config.lineTotalHeight * 0.2f;
					}
					tempPath.lineTo(pi.x, pi.y);
					if (startDivid) {
						layerPath.lineTo(pi.x, pi.y);
					}
					if (startDivid == false && pi.y < config.divideY) {
						startDivid = true;
						layerPath.moveTo(pi.x, pi.y);
					}
				}
			}
			// The fill is closed down to the bottom at the run's last and first x. Runs that never
			// rise above divideY get no fill.
			if (startDivid) {
				layerPath.lineTo(list.get(list.size() - 1).pointF.x, (float) (config.ViewHeight - config.getPadingBottom()));
				layerPath.lineTo(list.get(0).pointF.x, (float) (config.ViewHeight - config.getPadingBottom()));
				layerList.add(layerPath);
			}
			tempPathList.add(tempPath);
		}

		for (int i = 0; i < humidityBreakList.size(); i++) {
			List<CurvePointF> list = humidityBreakList.get(i);
			// The current path is stored before the dash path replaces it, so earlier runs stay in
			// the list.
			if (list.size() == 1) {
				humidityPathList.add(humidityPath);
				humidityPath = new Path();
				humidityPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
				humidityPath.lineTo(list.get(0).pointF.x + config.dip2px(2.0F), list.get(0).pointF.y);
				humidityPathList.add(humidityPath);
			} else if (list.size() >= 2) {
				CurvePointF curvePointF = list.get(0);
				CurvePointF curvePointF2 = list.get(list.size() - 1);
				CurvePointF curvePointFTemp = new CurvePointF();
				curvePointFTemp.pointF = curvePointF.pointF;

				CurvePointF curvePointFTemp2 = new CurvePointF();
				curvePointFTemp2.pointF = curvePointF2.pointF;

				list.add(0, curvePointFTemp);
				list.add(curvePointFTemp2);
			}
			if (!list.isEmpty()) {
				humidityPath.moveTo(list.get(0).pointF.x, list.get(0).pointF.y);
			}
			for (int j = 1; j < list.size() - 2; j++) {
				CurvePointF cp0 = list.get(j - 1);
				CurvePointF cp1 = list.get(j);
				CurvePointF cp2 = list.get(j + 1);
				CurvePointF cp3 = list.get(j + 2);
				float x, y;
				float t;
				float t2;
				float t3;
				PointF p0 = new PointF();
				PointF p1 = new PointF();
				PointF p2 = new PointF();
				PointF p3 = new PointF();
				p0 = cp0.pointF;
				p1 = cp1.pointF;
				p2 = cp2.pointF;
				p3 = cp3.pointF;
				for (float pix = 1; pix < itemWidth; pix += 0.3f) {
					t = (float) pix * (1f / (float) itemWidth);
					t2 = t * t;
					t3 = t2 * t;
					PointF pi = new PointF();
					x = (float) (0.5 * ((2 * p1.x) + (p2.x - p0.x) * t + (2 * p0.x - 5 * p1.x + 4 * p2.x - p3.x) * t2 + (3 * p1.x - p0.x - 3 * p2.x + p3.x) * t3));
					y = (float) (0.5 * ((2 * p1.y) + (p2.y - p0.y) * t + (2 * p0.y - 5 * p1.y + 4 * p2.y - p3.y) * t2 + (3 * p1.y - p0.y - 3 * p2.y + p3.y) * t3));
					pi.x = x;
					pi.y = y;
					if (pi.y > (config.ViewHeight - config.getPadingBottom())) {
						pi.y = (float) (config.ViewHeight - config.getPadingBottom());
					}
					if (pi.y < config.lineTotalHeight * 0.2f) {
						pi.y = config.lineTotalHeight * 0.2f;
					}
					humidityPath.lineTo(pi.x, pi.y);
				}
			}
			// Each run adds the current humidityPath. When runs share one Path object, the same
			// object can appear more than once.
			humidityPathList.add(humidityPath);
		}

		// Same clear shape as the live curve.
		Path clearPath = new Path();
		clearPath.moveTo(config.getPadingLeft() + config.getTempLeftLineWidth(), (float) (config.ViewHeight - config.getPadingBottom()));
		clearPath.lineTo(config.getPadingLeft() + config.getTempLeftLineWidth(), config.divideY);
		clearPath.lineTo(config.ViewWidth - config.getPadingRight() - config.getHumidityRightLineWidth(), config.divideY);
		clearPath.lineTo(config.ViewWidth - config.getPadingRight() - config.getHumidityRightLineWidth(), (float) (config.ViewHeight - config.getPadingBottom()));

		PathData clearData = new PathData();
		clearData.setPath(clearPath);
		clearData.setType(PATH_TYPE_CLEAR);

		List<PathData> pathDatas = new ArrayList<PathData>();

		// Fills come first, then the clear shape, then humidity paths, temperature paths and
		// markers. The index arithmetic places each group after the previous one.
		for (int i = 0; i < layerList.size(); i++) {
			PathData layerData = new PathData();
			layerData.setPath(layerList.get(i));
			layerData.setType(PATH_TYPE_FILL);
			pathDatas.add(i, layerData);
		}
		pathDatas.add(layerList.size(), clearData);

		for (int i = 0; i < humidityPathList.size(); i++) {
			PathData humidityData = new PathData();
			humidityData.setPath(humidityPathList.get(i));
			humidityData.setType(PATH_TYPE_HUMIDITY);
			pathDatas.add(layerList.size() + i + 1, humidityData);
		}

		for (int i = 0; i < tempPathList.size(); i++) {
			PathData tempData = new PathData();
			tempData.setPath(tempPathList.get(i));
			tempData.setType(PATH_TYPE_TEMP);
			pathDatas.add(layerList.size() + humidityPathList.size() + 1 + i, tempData);
		}

		if (!jinJuePoints.isEmpty()) {
			PathData jinjueData = new PathData();
			// The marker list is shared by reference, so a later findHistoryJinJuePoint clear also
			// empties the list held by this PathData.
			jinjueData.jinjueList = jinJuePoints;
			jinjueData.setType(PATH_TYPE_JINJUE);
			pathDatas.add(pathDatas.size(), jinjueData);
		}

		if (call != null) {
			call.drawCurve(pathDatas);
			// With several readings, tempMaxPoint stays null only if no raw temperature was above
			// 0.
			if (tempMaxPoint != null) {
				call.drawTempInfo(tempMaxPoint.pointF.x, tempMaxPoint.pointF.y, tempMax);
			}
		}
	}

	/**
	 * 标记实时数据中惊厥的开始和结束点
	 * 
	 * @param jList
	 */
	public void findRealJinJuePoint(List<Convulsion> jList) {
		// Empty input leaves cvList and all existing flags unchanged.
		if (jList.isEmpty() || realTimeList.isEmpty()) {

			return;
		}
		cvList = jList;
		long dataTimeTemp = 0;
		for (Convulsion cl : jList) {
			// Times are compared after rounding down to 5-second slots. For example, 12,345 and
			// 14,999 both become 10,000, and every sample in the matching slot gets the flag.
			long clSampingTime = cl.beginTime / (5000) * (5000);
			long clEndTime = cl.endTime / (5000) * (5000);
			for (CurveData cur : realTimeList) {
				ISamplingData data = cur.getSamplingData();
				dataTimeTemp = (data.getSamplingTime() / (5000)) * (5000);
				if (dataTimeTemp == clSampingTime) {
					cur.isJinJueStart = true;
				}
			}

			for (CurveData cur : realTimeList) {
				ISamplingData data = cur.getSamplingData();
				dataTimeTemp = (data.getSamplingTime() / (5000)) * (5000);
				if (dataTimeTemp == clEndTime) {
					cur.isJinJueEnd = true;
				}
			}
		}
	}

	/**
	 * 找出历史数据中惊厥的开始和结束点
	 * 
	 * @param jList
	 */
	public void findHistoryJinJuePoint(List<Convulsion> jList) {
		// Clearing first means an empty convulsion list also removes old markers.
		jinJuePoints.clear();
		if (jList.isEmpty() || resultList.isEmpty()) {

			return;
		}
		long co = 5 * 60 * 1000;
		if (hour > 1) {
			co = 10 * 60 * 1000;
		}
		long objTimeTemp = 0;
		List<BriefTemperature> jinjueStartList = new ArrayList<BriefTemperature>();
		List<BriefTemperature> jinjueEndList = new ArrayList<BriefTemperature>();
		for (Convulsion cl : jList) {
			// Uses the same bucket width as handlerHistoryData. A bucket that holds both a begin
			// and an end puts the same reading in both lists.
			long clSampingTime = cl.beginTime / co * co;
			long clEndTime = cl.endTime / co * co;
			for (BriefTemperature bt : resultList) {
				objTimeTemp = bt.measureTime / co * co;
				if (objTimeTemp == clSampingTime) {
					jinjueStartList.add(bt);
				}
				if (objTimeTemp == clEndTime) {
					jinjueEndList.add(bt);
				}
			}
		}
		createJinjuePath(jinjueStartList, jinjueEndList);
	}

	private void createJinjuePath(List<BriefTemperature> jinjueStartList, List<BriefTemperature> jinjueEndList) {
		if (resultList == null || resultList.isEmpty()) {
			return;
		}
		// End markers are added before start markers. Each marker's x uses the curve's time
		// mapping and its y the clamped temperature, so it sits on the curve.
		if (jinjueEndList != null && !jinjueEndList.isEmpty()) {
			for (int i = 0; i < jinjueEndList.size(); i++) {
				BriefTemperature bt = jinjueEndList.get(i);
				PathData pd = new PathData();
				JinJuePoint pointTemp = pd.new JinJuePoint();
				pointTemp.pointF = new PointF();
				pointTemp.pointF.x = config.getPadingLeft() + getTimeToX(bt.measureTime, resultList.get(0).measureTime);
				pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - bt.temperature / 10f) * config.lineTotalHeight);

				pointTemp.type = "end";
				jinJuePoints.add(pointTemp);
			}
		}

		if (jinjueStartList != null && !jinjueStartList.isEmpty()) {
			for (int i = 0; i < jinjueStartList.size(); i++) {
				BriefTemperature bt = jinjueStartList.get(i);
				PathData pd = new PathData();
				JinJuePoint pointTemp = pd.new JinJuePoint();
				pointTemp.pointF = new PointF();
				pointTemp.pointF.x = config.getPadingLeft() + getTimeToX(bt.measureTime, resultList.get(0).measureTime);
				pointTemp.pointF.y = (float) ((config.maxTemp / 10f + 0.2f - bt.temperature / 10f) * config.lineTotalHeight);

				pointTemp.type = "start";
				jinJuePoints.add(pointTemp);
			}
		}
	}

	/**
	 * 时间转换成x坐标
	 * 
	 * @param xTime
	 * @return
	 */
	private float getTimeToX(long xTime, long startTime) {
		// The window length comes from config.historyTime in minutes, not from the data's span, so
		// missing readings at the end leave the right side empty. Only an upper cap is applied: a
		// time before startTime gives a negative x.
		float toalTime = config.historyTime * 60 * 1000;
		// E.g. historyTime 60, 30 minutes elapsed and drawWidth 600 give 300; callers add the left
		// padding. Results beyond drawWidth are capped to drawWidth.
		float x = ((float) (xTime - startTime) / toalTime) * config.drawWidth;
		if (x > config.drawWidth) {
			x = config.drawWidth;
		}
		Log.d("curve time x", "" + x);
		return x;
	}

	void getConvulsion(long beginTime, long endTime) {
		BLL.getInstance().getConvulsion(App.getInstance().getAccountId(), App.getInstance().getCurrentChildId(), beginTime, endTime, new HttpModelHandler<GetConvulsionResponse>() {
			@Override
			protected void onSuccess(GetConvulsionResponse data, Response res) {
				Kit.logSuccess(res);
				// A successful empty list triggers no redraw, only a notice.
				if (data.isSuccess()) {
					if (data.result != null && !data.result.isEmpty()) {
						// Replacing the list and queuing REFRESH_HISTORY lets the worker thread
						// redraw the history with markers.
						historyCvList = data.result;
						CurveData curData = new CurveData();
						curData.drawMode = DrawMode.REFRESH_HISTORY;
						DataStorage.getInstance().product(curData);
						Log.e("getConvulsion", "size:" + data.result.size());
					} else {
						App.getInstance().showToast(R.string.notice_daily_convulsion_empty);
					}

				} else {
					App.getInstance().showToast(data.errorMsg);
					// Besides the error toast, code 3 also stores the response through
					// saveException.
					if (data.errorCode == 3) {
						App.getInstance().saveException(res);
					}
				}
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				Kit.logFailure("getConvulsion", res);
				App.getInstance().showToastForNetEx(res);
			}
		});
	}
}
