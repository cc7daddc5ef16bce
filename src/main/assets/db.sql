-- n: subjects (l=0) and their chapter trees; e chapter id (level digits /1000000, /10000, /100), t questions in its range
create table n (s integer, n text, l integer, o integer, e integer default 0, t integer default 0);
-- t: one row per question with the user's state; rs -1 never answered, >=0 in the wrong book
create table t (i integer primary key, s integer, e integer, t integer, rs integer default -1, f integer default 0, n text, a text, r integer default 0, w integer default 0);
-- th: answer history
create table th (i integer, d text, r integer);
-- p: papers, t 0 past / 1 predicted, d the paper's parts and question ids (JSON)
create table p (i integer primary key, n text, s integer, t integer, p integer, d text);
-- ph: paper attempts, z -1 while unfinished, m the answers (JSON)
create table ph (i integer primary key autoincrement, s integer, p integer, c integer, a integer, r integer, z real, m text, d text);

insert into n (s, n, l, o, e, t) values
 (1, '经济基础知识', 0, 1, 0, 0),
 (1, '第一章 市场需求、供给与均衡价格', 1, 2, 1000000, 8),
 (1, '第一节 市场需求', 2, 3, 1010000, 5),
 (1, '一、需求的含义', 3, 4, 1010100, 3),
 (1, '二、影响需求的因素', 3, 5, 1010200, 2),
 (1, '第二节 市场供给', 2, 6, 1020000, 3),
 (1, '第二章 消费者行为分析', 1, 7, 2000000, 4),
 (1, '第一节 无差异曲线', 2, 8, 2010000, 4),
 (2, '工商管理专业知识与实务', 0, 2, 0, 0),
 (2, '第一章 企业战略与经营决策', 1, 2, 1000000, 2),
 (2, '第一节 企业战略概述', 2, 3, 1010000, 2);

insert into t (i, s, e, t) values
 (101, 1, 1010100, 1), (102, 1, 1010100, 1), (103, 1, 1010100, 2),
 (104, 1, 1010200, 3), (105, 1, 1010200, 4),
 (106, 1, 1020000, 4), (107, 1, 1020000, 5), (108, 1, 1020000, 6),
 (109, 1, 2010000, 1), (110, 1, 2010000, 2), (111, 1, 2010000, 4), (112, 1, 2010000, 1),
 (201, 2, 1010000, 1), (202, 2, 1010000, 4),
 (301, 1, 0, 1), (302, 1, 0, 1), (303, 1, 0, 2), (304, 1, 0, 4), (305, 1, 0, 0), (306, 1, 0, 1),
 (307, 1, 0, 1), (308, 1, 0, 2), (309, 1, 0, 4);

insert into p (i, n, s, t, p, d) values
 (1, '2025年初级经济基础知识真题', 1, 0, 2025, '{"t":0,"n":"2025年初级经济基础知识真题","l":[{"n":"一、单项选择题","l":[301,302]},{"n":"二、多项选择题","l":[303]},{"n":"三、判断题","l":[304]},{"n":"四、案例分析题","l":[305,306]}]}'),
 (2, '考前押题卷一', 1, 1, 1, '{"t":1,"n":"考前押题卷一","l":[{"n":"一、单项选择题","l":[307]},{"n":"二、多项选择题","l":[308]},{"n":"三、判断题","l":[309]}]}');
