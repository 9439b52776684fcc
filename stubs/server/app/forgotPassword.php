<?php
require __DIR__ . '/../lib/db.php';
// Stub backend endpoint. username: a new password is stored and the mail carrying it goes to <data dir>/outbox.txt
$u = find_user(param('username'), param('logintype'));
if (!$u) fail(404, 'E-mail not found');
$new = bin2hex(random_bytes(4));
q('UPDATE users SET password_hash = ? WHERE id = ?', [password_hash($new, PASSWORD_DEFAULT), $u['id']]);
$to = $u['email'] ?: $u['username'];
$mail = "To: $to\nSubject: Your new password\nDate: " . date(DATE_RFC2822) . "\n\n"
    . "Hello,\n\nYour password has been reset. Your new password is: $new\n"
    . "Please sign in and change it.\n" . str_repeat('-', 40) . "\n";
file_put_contents(data_dir() . '/outbox.txt', $mail, FILE_APPEND | LOCK_EX);
reply(['code' => 200, 'message' => "A new password has been sent to $to"]);
