package me.meia.meiaedu.common.service.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import me.meia.meiaedu.R;
import me.meia.meiaedu.activity.CourseDetailActivity;

/**
 * Posts a notification that opens CourseDetailActivity for the course named in the broadcast's
 * "courseId" and "courseName" extras.
 */
public class NoticeReceiver extends BroadcastReceiver {
    public NoticeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String courseId = intent.getStringExtra("courseId");
        String courseName = intent.getStringExtra("courseName");

        Intent courseIntent = new Intent(context, CourseDetailActivity.class);
        if (!TextUtils.isEmpty(courseId))
            courseIntent.putExtra("courseId", courseId);

        // courseId, when given, must parse as a decimal int, or Integer.valueOf throws. It is the
        // request code (0 without one), so each course gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extras of one already made for that course.
        int id = TextUtils.isEmpty(courseId) ? 0 : Integer.valueOf(courseId);
        PendingIntent pIntent = PendingIntent.getActivity(context, id, courseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Without a course name, the generic text is shown.
        String noticeString = TextUtils.isEmpty(courseName) ? "课程即将开播啦~"
                : "《" + courseName + "》课程即将开播啦~";
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle("示例学堂")
                .setContentIntent(pIntent)
                .setContentText(noticeString)//内容
                .setPriority(Notification.PRIORITY_MAX)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher);
        Notification notification = mBuilder.build();
        //设置为自动消失
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The notification id is the course id (0 without one), so a second notice for the same
        // course replaces the first instead of stacking.
        mNotificationManager.notify(id, notification);
    }
}
