package com.elvator.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import app.auto.task.TaskCodec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GenericTaskItemTest {
	private static final String BUTTON = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"使用\"}";

	@Test
	public void clickTaskEncodesTheNodeAndItsClickWithoutDefaults() {
		JSONObject task = JSON.parseObject(TaskCodec.encode(GenericTaskItem.clickNode(BUTTON)));
		assertEquals("performActionWithNode", task.getString("taskType"));
		JSONObject node = JSON.parseObject(task.getString("parameter"));
		assertEquals("使用", node.getString("text"));
		assertEquals("clickAction", node.getJSONObject("cmdIfThen").getJSONArray("thenActions")
				.getJSONObject(0).getString("actionType"));
		for (String dropped : new String[]{"flags", "categories", "thenItems", "elseItems", "executeWhileErrorIndexMin"}) {
			assertFalse(dropped, task.containsKey(dropped));
		}
	}

	@Test
	public void conditionalClickNestsTheConditionAndThenBranch() {
		JSONObject task = JSON.parseObject(TaskCodec.encode(GenericTaskItem.clickNodeIfExists(BUTTON, 0, 2)));
		assertEquals("ifThenElse", task.getString("taskType"));
		assertEquals(500, task.getIntValue("delayAfterRun"));
		assertEquals("judgeCondition", task.getJSONObject("condItem").getString("taskType"));
		JSONObject click = task.getJSONArray("thenItems").getJSONObject(0);
		assertEquals("[0,2]", JSON.parseObject(click.getString("parameter"))
				.getJSONObject("cmdIfThen").getJSONArray("thenActions").getJSONObject(0).getString("parameters"));
		assertFalse(task.containsKey("elseItems"));
	}
}
