create table if not exists t_user (id number(10) primary key, user_name varchar2(50));
create sequence if not exists seq_t_user start with 100;
merge into t_dict key(dict_group, dict_cate, dict_key) values ('demo', 'sex', '1', 'Male');
merge into t_dict key(dict_group, dict_cate, dict_key) values ('demo', 'sex', '2', 'Female');
merge into t_dict key(dict_group, dict_cate, dict_key) values ('demo', 'sex', '3', 'Other');
merge into t_dict key(dict_group, dict_cate, dict_key) values ('demo', 'level', 'a', 'High');
-- a row without a group sorts first and must not stop the dictionary from loading
merge into t_dict key(dict_cate, dict_key) values (null, 'none', 'k', 'v');
