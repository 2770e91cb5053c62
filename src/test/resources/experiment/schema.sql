create table account (id int primary key, balance int not null check (balance >= 0))
go
create table history (id int references account(id), amount int, at datetime)
go
