package com.valmezo.itmooc.itmoocandroid.student;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.valmezo.itmooc.itmoocandroid.R;
import com.valmezo.itmooc.itmoocandroid.course.activity.ScoreActivity;

import org.junit.Test;

public class CourseHomeTest extends StudentTest {

    @Test
    public void scoresShowTheGradeBreakdownPerChapter() throws Exception {
        Activity scores = open(ScoreActivity.class, 1);
        RecyclerView rv = rows(scores, scores.findViewById(R.id.rv_score_container));
        // quizzes 3 of 5, the best exam 88 of 100, weighted 30 % and 40 %
        assertEquals("53.2", text(scores, R.id.tv_finish_score));
        assertEquals("88", text(scores, R.id.tv_exam_score));
        assertEquals("3", text(scores, R.id.tv_test_score));
        assertEquals("0", text(scores, R.id.tv_task_score));
        assertEquals("总分 = 作业得分/作业总分×30 + 测验得分/测验总分×30 + 考试最高分/试卷总分×40", text(scores, R.id.tv_score_content));
        View chapter = rv.getChildAt(0);
        assertEquals("第1章 计算机网络概述", text(chapter, R.id.tv_score_title));
        RecyclerView sections = chapter.findViewById(R.id.rv_score_container);
        assertEquals(View.GONE, sections.getVisibility());
        chapter.findViewById(R.id.ll_score_title_toggle).performClick();
        assertEquals(View.VISIBLE, sections.getVisibility());
        layout(scores.getWindow().getDecorView());
        View section = sections.getChildAt(0);
        assertEquals("第1节 计算机网络的组成与分类", text(section, R.id.tv_score_title));
        assertEquals("测验得分 : 3", text(section, R.id.tv_score_test));
        assertEquals("作业得分 : 0", text(section, R.id.tv_score_task));
        chapter.findViewById(R.id.ll_score_title_toggle).performClick();
        assertEquals(View.GONE, sections.getVisibility());
    }
}
