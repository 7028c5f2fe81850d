package com.elvator.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.auto.task.TaskCodec;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GenericTaskItemTest {
	/**
	 * One serialized button node, used as input by every builder below.
	 */
	private static final String BUTTON = "{\"childCount\":0,\"className\":\"android.widget.Button\",\"index\":-1,\"text\":\"使用\"}";

	@Test
	public void clickTaskEncodesTheNodeAndItsClickWithoutDefaults() {
		JSONObject task = JSON.parseObject(TaskCodec.encode(GenericTaskItem.clickNode(BUTTON)));
		assertEquals("performActionWithNode", task.getString("taskType"));
		JSONObject node = JSON.parseObject(task.getString("parameter"));
		assertEquals("使用", node.getString("text"));
		assertEquals("clickAction", node.getJSONObject("cmdIfThen").getJSONArray("thenActions")
				.getJSONObject(0).getString("actionType"));
		// Fields left at their defaults must be left out of the encoding entirely.
		for (String dropped : new String[]{"flags", "categories", "thenItems", "elseItems", "executeWhileErrorIndexMin"}) {
			assertFalse(dropped, task.containsKey(dropped));
		}
	}

	@Test
	public void conditionalClickNestsTheConditionAndThenBranch() {
		// The path 0, 2 must reach the click action's parameters unchanged, as "[0,2]".
		JSONObject task = JSON.parseObject(TaskCodec.encode(GenericTaskItem.clickNodeIfExists(BUTTON, 0, 2)));
		assertEquals("ifThenElse", task.getString("taskType"));
		// A conditional task waits 500 ms after it runs.
		assertEquals(500, task.getIntValue("delayAfterRun"));
		assertEquals("judgeCondition", task.getJSONObject("condItem").getString("taskType"));
		JSONObject click = task.getJSONArray("thenItems").getJSONObject(0);
		assertEquals("[0,2]", JSON.parseObject(click.getString("parameter"))
				.getJSONObject("cmdIfThen").getJSONArray("thenActions").getJSONObject(0).getString("parameters"));
		// An empty else branch is not encoded.
		assertFalse(task.containsKey("elseItems"));

		// The overload without a path still builds both the condition and the click.
		JSONObject noPath = JSON.parseObject(TaskCodec.encode(GenericTaskItem.clickNodeIfExists(BUTTON)));
		assertEquals("ifThenElse", noPath.getString("taskType"));
		assertEquals("judgeCondition", noPath.getJSONObject("condItem").getString("taskType"));
		assertEquals("performActionWithNode", noPath.getJSONArray("thenItems").getJSONObject(0).getString("taskType"));
	}

	@Test
	public void childrenGivenAfterConstructionJoinThePatternAndTheFirstTakesTheClick() {
		// One child is added through addChildren and one through children after construction; both
		// must be encoded, and only the first gets the click.
		CmdNode list = new CmdNode("android.widget.ListView", Integer.MAX_VALUE)
				.addChildren(new CmdNode[]{JSON.parseObject(BUTTON, CmdNode.class)})
				.children(new CmdNode("android.widget.TextView", 0));
		JSONObject node = JSON.parseObject(JSON.parseObject(TaskCodec.encode(
				GenericTaskItem.clickNode(JSON.toJSONString(list)))).getString("parameter"));
		JSONArray children = node.getJSONArray("children");
		assertEquals(2, children.size());
		assertEquals("使用", children.getJSONObject(0).getString("text"));
		assertTrue(children.getJSONObject(0).containsKey("cmdIfThen"));
	}

	@Test
	public void clearingTheActiveRunnerCancelsItsPendingStep() {
		TaskRunner runner = new TaskRunner();
		runner.addTask(GenericTaskItem.back());
		runner.addTask(GenericTaskItem.back());
		runner.run();
		shadowOf(Looper.getMainLooper()).idle();        // the first step runs, the second waits 500 ms
		// No assertion follows: the test fails only if the delayed step still runs after this and
		// throws.
		runner.removeAllTasks();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the cancelled step would read the empty list
	}
}
