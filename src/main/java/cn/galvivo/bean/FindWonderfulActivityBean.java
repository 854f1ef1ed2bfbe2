package cn.galvivo.bean;

/** The find page's "wonderful_activity" section; the find tab shows none of it. */
public class FindWonderfulActivityBean extends NewFindBean {
}
