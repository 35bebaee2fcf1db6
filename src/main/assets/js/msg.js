/*
 * 消息提醒页脚本。
 * 普通模式：点击一条提醒调用 moa.itemClick(邮件 guid) 打开邮件。
 * 不再提醒模式（Java 调 showWarn(true) → showPage(true)）：行前显示勾选框，点击行切换勾选，
 * 点“不再提醒”按钮把所选提醒的 guid 以 "g1;g2;" 的形式交给 moa.noReMind。
 */
var editing = false;

function selectedIcons() {
	return $('.edit-icon.checked');
}

function updateNoRemindBtn() {
	$('#noremind-btn').toggleClass('disabled', selectedIcons().length == 0);
}

// flag 为 true 进入不再提醒模式，false 退出并清除勾选
function showPage(flag) {
	editing = !!flag;
	$(document.body).toggleClass('remind-edit', editing);
	$('#noremind-btn').toggleClass('hidden', !editing);
	if (!editing) {
		selectedIcons().removeClass('checked');
	}
	updateNoRemindBtn();
}

$(document).on('click', '.message-block', function () {
	if (editing) {
		$(this).find('.edit-icon').toggleClass('checked');
		updateNoRemindBtn();
	} else {
		window.moa.itemClick($(this).find('.message-title').attr('data-mailid'));
	}
});

$(document).on('click', '#noremind-btn', function (e) {
	e.preventDefault();
	var guids = '';
	selectedIcons().each(function () {
		guids += $(this).attr('data-id') + ';';
	});
	if (guids) {
		window.moa.noReMind(guids);
	}
});
