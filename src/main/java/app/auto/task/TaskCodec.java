package app.auto.task;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.GenericTaskItem;
import com.elvator.accessibility.SingleTask;

/**
 * 把任务编码成交给屏幕阅读器的字符串
 */
public class TaskCodec {
    /**
     * 任务的JSON，省略仍为默认值的字段（GenericTaskItem.JSON_FILTER）
     */
    public static String encode(SingleTask task) {
        return JSON.toJSONString(task, GenericTaskItem.JSON_FILTER);
    }
}
