create table if not exists t_dict (
	dict_group varchar(50),
	dict_cate varchar(50),
	dict_key varchar(50),
	dict_value varchar(200)
);
