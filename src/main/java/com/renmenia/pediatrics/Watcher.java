/*
 * Runs a background loop that, every 30 seconds while the login session it was created for is
 * still current, hands queued alerts to App, trims and summarizes buffered sampling data, and
 * starts uploads of realtime statistics, stored realtime records and offline records. Each upload
 * kind has a busy flag that its check method sets under this object's monitor. The flag is cleared
 * when the queue is empty, the network is unavailable, a request fails or an exception is thrown.
 * On success the upload method removes what was sent and calls itself again, so one chain drains
 * its queue one request at a time. Shared state lives on App: the realtimeDatas map sorted by
 * sampling time, the statistics list and the data manager.
 */
package com.renmenia.pediatrics;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.pediatrics.model.RealtimeData;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.OfflineData;
import com.renmenia.pediatrics.net.model.RealtimeStatistics;
import com.renmenia.pediatrics.net.model.Temperature;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.renmenia.pediatrics.utilities.FeverAnalyzer;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.SystemUtils;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * 后台监看线程
 * 负责后台维持任务
 */
public class Watcher extends Thread {

    //超时分钟
    private static final int Default_TimeoutMinute = 5;
    //定时上传推送ID间隔（毫秒）
    private static final long Default_CommitPushIdInterval = 10 * 60 * 1000;
    //超时偏差时间（毫秒）
    private static final long Default_TimeoutOffset = 1 * 60 * 1000 + 30 * 1000;
    //定时间隔（毫秒）
    private static final long Default_MonitorInterval = 30 * 1000;
    //滚动上传实时数据
    private static final long Default_CommitRealtimeDataInterval = 5 * 60 * 1000;

    /**
     * Wall-clock milliseconds when a realtime upload chain was last started; the initial 0 lets
     * the first check pass at once.
     */
    long lastCheckRealtimeDataTime = 0;
    /**
     * Identifies the login session this thread belongs to; run() stops as soon as App reports a
     * different login time.
     */
    long loginTime=0;
    /**
     * Busy flags for the three upload chains. Each is set in its check method and cleared only by
     * its upload path, so at most one chain per kind is started by the check methods.
     */
    boolean isOfflineDataUploading = false;
    boolean isRealtimeDataUploading = false;
    boolean isRealtimeStatisticsUploading = false;

    App app;

    /**
     * Only stores its arguments; the loop begins when the thread is started.
     */
    public Watcher(App app, long loginTime) {
        this.loginTime=loginTime;
        this.app = app;
    }

    public void clean() {
    }

    @Override
    public void run() {
        // Exits only through the login-time check below; there is no other stop condition.
        while (true) {
            //判断后台服务是否是属于本次登录状态，不是的话，直接退出
            if(loginTime!=App.getInstance().getLoginTime()){
                // loginTime is only assigned in the constructor, so once the session changes this
                // thread never resumes.
                break;
            }

            // An exception in any step skips the remaining steps of this pass only; the loop
            // carries on after the sleep.
            try {
                //检测上报类警告
                checkfeverAlert();
                checkkickQuiltAlert();
                wetPantsAlert();

                //清理超时未处理的实时数据
                if (app.realtimeDatas.size() > 0)
                    cleanRealtimeDatas();
                //分析生成实时统计
                if (app.realtimeDatas.size() > 0)
                    parseRealtimeDatas();
                //检测与处理实时统计
                checkRealtimeStatistics();
                //检测与处理实时数据
                checkRealtimeData();
                //检测与处理离线数据上传
                checkOfflineData();
                //定时上传推送ID到应用服务器，用于维持推送服务
                checkCommitPushId();
                //异常信息记录 后台定时上传到服务器
                App.getInstance().checkExceptionInfo();
                //后台循环检测业务运行 自动上传
                App.getInstance().checkBusinessLog();
                //后台循环检测App是否运行在前台
                App.getInstance().checkIsRunningForeground();
                //检测设备是否断开，发出通知
                App.getInstance().notifyDeviceDisconnect();
            } catch (Exception e) {
                // Swallowed so one bad pass does not kill the background thread.
                e.printStackTrace();
            }
            try {
                // Pauses 30 seconds between passes; any exception here, interruption included, is
                // ignored and the loop continues.
                Thread.sleep(Default_MonitorInterval);
                System.gc();
            } catch (Exception e) {
            }
        }
    }
    /**
     * Hands only the first queued fever alert to App in each pass.
     */
    private void checkfeverAlert() {
        if(app.feverAlertList.isEmpty()==false )
            app.uploadFeverAlert(app.feverAlertList.get(0));
    }

    /**
     * Same pattern as the fever check: only the head of the kick-quilt alert list is passed on in
     * each pass.
     */
    private synchronized void checkkickQuiltAlert() {
        if(app.kickQuiltAlertList.isEmpty()==false )
            app.uploadKickQuiltAlert(app.kickQuiltAlertList.get(0));
    }

    private synchronized void wetPantsAlert() {
        if(app.wetPantsAlertList.isEmpty()==false) app.uplodWetPantsAlert(app.wetPantsAlertList.get(0));
    }

    /**
     * Drops samples whose key is older than the timeout, starting from the oldest. The timeout is
     * 5 * 60 * 1000 + 90,000 = 390,000 ms (6.5 minutes). Example: with now = 1,000,000 and oldest
     * key 600,000, 600,000 + 390,000 = 990,000 < 1,000,000, so that entry is removed and the next
     * oldest is tested.
     */
    private void cleanRealtimeDatas() {
        long oldestSamplingTime;
        long timeout = Default_TimeoutMinute * 60 * 1000;
        timeout = timeout + Default_TimeoutOffset;

        // firstKey throws on an empty TreeMap, so the caller checks size before calling this
        // method.
        oldestSamplingTime = app.realtimeDatas.firstKey();
        long nowTime = System.currentTimeMillis();
        while (oldestSamplingTime + timeout < nowTime) {
            app.realtimeDatas.remove(oldestSamplingTime);
            // Re-checks size before firstKey, because the map can be emptied by the removal above.
            if (app.realtimeDatas.size() > 0)
                oldestSamplingTime = app.realtimeDatas.firstKey();//获取最老的一条数据
            else
                break;
        }
    }

    /**
     * 分析实时数据合成实时统计数据
     */
    private void parseRealtimeDatas() {
        // A summary is built only when the buffer covers at least 5 minutes. Example: oldest key 0
        // and newest 299,999 returns early, while a newest key of 300,000 proceeds.
        long realtimeDatasTimeout = 5 * 60 * 1000;//5分钟超过就需要生成实时统计数据了
        //判断时间
        long oldestSamplingTime = app.realtimeDatas.firstKey();
        long newestSamplingTime = app.realtimeDatas.lastKey();
        if (newestSamplingTime - oldestSamplingTime < realtimeDatasTimeout)
            return;
        // The analyzer is given a separate map holding a copy of the buffered entries, not App's
        // map itself.
        TreeMap<Long, ISamplingData> realtimeDatas = new TreeMap<>();
        realtimeDatas.putAll(app.realtimeDatas);
        //此处调用parse，生成实时统计数据
        RealtimeStatistics rs = FeverAnalyzer.parse(realtimeDatas);
        // With a null result the buffer is kept, so a later pass retries with more samples.
        if (rs != null) {
            rs.child.childId = app.getCurrentChildId();
            rs.maxTemperature = app.getMaxTemperature(rs.child.childId);
            int feverTime = app.getChildFeverTime(rs.child.childId);
            rs.heatInterval = feverTime;
            //判断是否发烧
            boolean isLastFever = FeverAnalyzer.isFever(rs.temperature);
            // When the current temperature is not a fever, warning becomes 5 if the child has a
            // recorded fever time and 0 otherwise. When it is a fever, warning keeps whatever
            // parse set.
            if (!isLastFever) {
                //当前不是发烧的情况下，这次没有发烧，上次有发烧，才上传一个测试完成的消息。
                if (feverTime > 0) {
                    rs.warning = 5;
                } else {
                    rs.warning = 0;
                }
            }
            // The statistic is queued for upload and the whole sample buffer is emptied, so the
            // next summary starts from new samples.
            app.realtimeStatisticsList.add(rs);//分析生成实时统计数据，并添加到上传集合中。
            app.realtimeDatas.clear();
        }
    }


    /**
     * Starts a statistics upload chain only if none is running, the queue is non-empty and the
     * network is available. Every early return clears the flag it has just set.
     */
    private synchronized void checkRealtimeStatistics() {
        if (isRealtimeStatisticsUploading)
            return;
        isRealtimeStatisticsUploading = true;

        if (app.realtimeStatisticsList.isEmpty()) {
            isRealtimeStatisticsUploading = false;
            return;
        }

        if (SystemUtils.isNetworkAvailable(app) == false) {
            isRealtimeStatisticsUploading = false;
            return;
        }
        // The upload runs on its own thread so this pass goes on; the flag stays set until that
        // chain ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadRealtimeStatistics();
            }
        }).start();
    }

    /**
     * Sends the head of the statistics queue. On success it removes that item and recurses to send
     * the next one, and an empty queue ends the chain by clearing the flag. A failure also clears
     * the flag, leaving the item queued for a later pass.
     */
    public synchronized void uploadRealtimeStatistics() {
        try {
            if (app.realtimeStatisticsList.isEmpty()) {
                isRealtimeStatisticsUploading = false;
                return;
            }
            final RealtimeStatistics realtimeStatistics = app.realtimeStatisticsList.get(0);

            //请求上传
            BLL.getInstance().uploadRealtimeStatistics(app.getAccountId(), realtimeStatistics,
                    new HttpModelHandler<BooleanResponse>() {
                        @Override
                        protected void onSuccess(BooleanResponse data, Response res) {
                            Kit.logSuccess(res);
                            //上传成功后，删除数据
                            if (!app.realtimeStatisticsList.isEmpty())
                                app.realtimeStatisticsList.remove(0);
                            //继续上传下一个实时统计
                            uploadRealtimeStatistics();
                        }

                        @Override
                        protected void onFailure(HttpException e, Response res) {
                            Kit.logFailure("uploadRealtimeStatistics", res);
                            isRealtimeStatisticsUploading = false;
                            App.getInstance().showToastForNetEx(res);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            isRealtimeStatisticsUploading = false;
        }

    }


    /**
     * Like the statistics check, but also throttled to one chain start per 5 minutes. The
     * timestamp is recorded before the upload, so a failed upload still waits the full interval.
     * Example: with a last start at 1,000,000, the next start needs a current time above
     * 1,300,000.
     */
    private synchronized void checkRealtimeData() {
        if (isRealtimeDataUploading)
            return;
        isRealtimeDataUploading = true;

        if (SystemUtils.isNetworkAvailable(app) == false) {
            isRealtimeDataUploading = false;
            return;
        }
        //判断时间
        if (lastCheckRealtimeDataTime + Default_CommitRealtimeDataInterval > System.currentTimeMillis()) {
            isRealtimeDataUploading = false;
            return;
        }
        lastCheckRealtimeDataTime = System.currentTimeMillis();
        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadRealtimeData();
            }
        }).start();
    }

    /**
     * Reads every stored realtime record and sends them in a single request. On success it deletes
     * exactly those records and reads again, so records stored meanwhile go out in the next round;
     * an empty read clears the flag.
     */
    private synchronized void uploadRealtimeData() {
        try {
            //追加 上传实时数据
            final ArrayList<RealtimeData> realtimeDatas = app.dataManager.getRealtimeDatas();
            if (realtimeDatas == null || realtimeDatas.isEmpty()) {
                isRealtimeDataUploading = false;
                return;
            }
            // The first record's childId is used for the whole batch.
            final int childId = realtimeDatas.get(0).childId;
            ArrayList<Temperature> temperatureList = new ArrayList<>();
            // Keeps the ids of the records sent so only those are deleted after success.
            final ArrayList<Integer> idList = new ArrayList<>();
            for (RealtimeData realtimeData : realtimeDatas) {
                idList.add(realtimeData.id);
                temperatureList.add(realtimeData.getTemperature());
            }

            BLL.getInstance().uploadRealtimeData(app.getAccountId(), childId, temperatureList,
                    new HttpModelHandler<BooleanResponse>() {
                        @Override
                        protected void onSuccess(BooleanResponse data, Response res) {
                            Kit.logSuccess(res);
                            App.getInstance().saveBLog(
                                    220,
                                    "uploadRealtimeData:"+res.getString(),
                                    "loginTime:"+loginTime
                            );
                            app.dataManager.deleteRealtimeData(idList);
                            App.getInstance().saveBLog(
                                    221,
                                    "uploadRealtimeData size:"+idList.size(),
                                    "loginTime:"+loginTime
                            );
                            uploadRealtimeData();
                        }

                        @Override
                        protected void onFailure(HttpException e, Response res) {
                            Kit.logFailure("uploadRealtimeData", res);
                            isRealtimeDataUploading = false;
                            App.getInstance().showToastForNetEx(res);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            isRealtimeDataUploading = false;
        }
    }


    /**
     * No time throttle here: each pass with network available starts a chain if none is running.
     */
    private synchronized void checkOfflineData() {
        if (isOfflineDataUploading)
            return;
        isOfflineDataUploading = true;

        if (SystemUtils.isNetworkAvailable(app) == false) {
            isOfflineDataUploading = false;
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                uploadOfflineData();
            }
        }).start();
    }

    /**
     * Uploads one offline record per request, tagging it with the account before sending.
     */
    private synchronized void uploadOfflineData() {
        try {
            final OfflineData offlineData = app.dataManager.getOfflineData();
            if (offlineData == null) {
                isOfflineDataUploading = false;
                return;
            }
            final int dataId = offlineData.id;

            offlineData.cellphone=app.getAccount();
            //请求上传
            BLL.getInstance().uploadOfflineData(app.getAccountId(), offlineData,
                    new HttpModelHandler<BooleanResponse>() {
                        @Override
                        protected void onSuccess(BooleanResponse data, Response res) {
                            Kit.logSuccess(res);
                            App.getInstance().saveBLog(
                                    220,
                                    "uploadOfflineData:"+res.getString(),
                                    "loginTime:"+loginTime
                            );

                            // On server acceptance the record is deleted and the chain continues.
                            // On rejection the record is still deleted (errorCode 6 is also saved
                            // as an exception), the flag is cleared and the chain stops until the
                            // next pass.
                            if (data.isSuccess()) {
                                app.dataManager.deleteOfflineData(dataId);
                                App.getInstance().saveBLog(
                                        221,
                                        "uploadOfflineData dataId:"+dataId,
                                        "loginTime:"+loginTime
                                );
                            }
                            else {
                                isOfflineDataUploading = false;
                                if (data.errorCode == 6)
                                    App.getInstance().saveException(res);
                                app.dataManager.deleteOfflineData(dataId);
                                return;
                            }

                            //继续上传下一个
                            uploadOfflineData();
                        }

                        @Override
                        protected void onFailure(HttpException e, Response res) {
                            Kit.logFailure("uploadOfflineData", res);
                            // A transport failure keeps the record, so it is retried on a later
                            // pass.
                            isOfflineDataUploading=false;
                            App.getInstance().showToastForNetEx(res);
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            isOfflineDataUploading = false;
        }
    }

    /**
     * Commits the push id when it has never been committed (time 0) or when 10 minutes (600,000
     * ms) have passed. Example: a last commit at 1,000,000 triggers again once now reaches
     * 1,600,000.
     */
    private void checkCommitPushId() {
        long now = System.currentTimeMillis();
        if(app.lastCommitPushIdTime==0 || app.lastCommitPushIdTime+ Default_CommitPushIdInterval<=now){
            app.commitPushId();
        }
    }
}
